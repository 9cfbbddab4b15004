// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the list of beauty advisors the
// user has called, as the video calling server keeps it (DoNetworkUser.listCalledBA).
package com.cyberlink.beautycircle.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkUser;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class AdvisorsFragment extends ListFragment {
    private static final String ARG_PAGE = "PAGE";
    private Disposable loading;

    /** Where the list is shown. */
    public enum Page {
        ONE_ON_ONE_TAB(1);

        private final int value;

        Page(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static AdvisorsFragment newInstance(int page) {
        AdvisorsFragment fragment = new AdvisorsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Long userId = AccountManager.getUserId();
        if (userId == null) {
            setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>()));
            return;
        }
        loading = DoNetworkUser.listCalledBA(userId, 1, null, false).toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> show(result.getResult()), error -> show(null));
    }

    private void show(List<DoNetworkUser.BAInfo> advisors) {
        if (getActivity() == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        if (advisors != null) {
            for (DoNetworkUser.BAInfo advisor : advisors) {
                names.add(advisor.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }
}
