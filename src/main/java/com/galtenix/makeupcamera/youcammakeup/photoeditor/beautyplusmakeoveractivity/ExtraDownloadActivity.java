/*
 * Lists the items the content service offers for one makeup category and downloads the tapped one.
 * onCreate reads the category from the intent extras and starts requestItems on an io thread. That
 * request parses the response, keeps items that have a download address and marks each as
 * downloaded or available by looking up its guid in the makeup item table; showItems then fills
 * the list on the main thread. A tap runs download, which moves the item's state through
 * DOWNLOADING to DOWNLOADED or FAILED by way of setState. The guid-keyed states map is written by
 * the request, by download and by setState, and is read by the adapter when it draws each row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadTaskFactories;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The download page of one makeup category: lists what the content service offers in it, newest
 * first, and downloads an item when it is tapped. The panels' "more" buttons open it with the
 * category in the intent's extras.
 */
public class ExtraDownloadActivity extends BaseFragmentActivity {
    private static final String TAG = "ExtraDownloadActivity";
    // The service pages its list; one page this size is shown.
    private static final int PAGE_SIZE = 100;

    /**
     * Each constant carries the string resource that a row's state label shows.
     */
    private enum State {
        AVAILABLE(R.string.extra_download_get),
        DOWNLOADING(R.string.extra_download_downloading),
        DOWNLOADED(R.string.extra_download_done),
        FAILED(R.string.extra_download_failed);

        final int text;

        State(int text) {
            this.text = text;
        }
    }

    /**
     * Written only in showItems on the main thread; the adapter and the click handler both index
     * it by list position.
     */
    private final List<MakeupItemMetadata> items = new ArrayList<>();
    // Filled on the worker thread that reads the list, then updated on the main thread.
    private final Map<String, State> states = new ConcurrentHashMap<>();
    private final ItemAdapter adapter = new ItemAdapter();

    /**
     * Stays at -1 when the extra is missing, and that -1 is then sent as the categoryId parameter.
     */
    private long categoryId;
    /**
     * May be null; download then names the folder by categoryId instead.
     */
    private CategoryType categoryType;
    private boolean backToMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_download);

        // KEY_EXTRA_DOWNLOAD_HIDE_TOP_NEW_TAB is not read: the page has a single list, newest
        // first, and no tabs to hide.
        Intent intent = getIntent();
        categoryId = intent.getLongExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", -1L);
        categoryType = (CategoryType) intent.getSerializableExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE");
        backToMain = intent.getBooleanExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);

        ((TextView) findViewById(R.id.extraDownloadTitle)).setText(intent.getStringExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME"));
        findViewById(R.id.extraDownloadBack).setOnClickListener(v -> onBackPressed());
        ListView list = findViewById(R.id.extraDownloadList);
        list.setAdapter(adapter);
        // A row position indexes items directly, because the adapter reports items.size() rows and
        // draws them in that order.
        list.setOnItemClickListener((parent, view, position, id) -> download(items.get(position)));

        // The request and the database lookups in its map run on the io thread, and the result
        // arrives on the main thread. Success and failure both end in showItems.
        addDisposable(requestItems()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showItems, e -> {
                    Log.e(TAG, "item list of category " + categoryId, e);
                    // An empty list on failure makes the empty label visible instead of leaving a
                    // blank page.
                    showItems(new ArrayList<>());
                }));
    }

    @Override
    public void onBackPressed() {
        // "Main" is the app's launcher entry, which leads to the launcher page.
        Intent main = backToMain ? getPackageManager().getLaunchIntentForPackage(getPackageName()) : null;
        // getLaunchIntentForPackage can return null, and in that case the page just closes.
        if (main != null) {
            startActivity(main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        // Runs in both cases, so this page always finishes.
        super.onBackPressed();
    }

    private Single<List<MakeupItemMetadata>> requestItems() {
        // The first lambda builds the request address with its parameters, and the second parses
        // the response body.
        return new RequestTask.Request<MakeupItemResponse>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getMakeupItemListUrl());
            YMKNetworkAPI.addDefaultParams(params);
            params.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
            params.addParam("categoryId", String.valueOf(categoryId));
            // The service counts list positions from 1.
            params.addParam("sindex", "1");
            // With sindex 1 and count 100, positions 1 to 100 of the newest-first list are
            // requested.
            params.addParam("count", String.valueOf(PAGE_SIZE));
            params.addParam("order", "NEW");
            CountryParamHelper.addCountry(params, "country");
            return params;
        }, body -> {
            try {
                return new MakeupItemResponse(body);
            } catch (Exception e) {
                // The parser's checked exception is made unchecked so the lambda can throw it. It
                // then ends in onCreate's error handler.
                throw Unchecked.of(e);
            }
        }).toSingle().map(response -> {
            List<MakeupItemMetadata> result = new ArrayList<>();
            // For example, if three items come back and one has no download address, two are
            // returned and only those two get a state.
            for (JSONObject json : response.getItems()) {
                MakeupItemMetadata item = new MakeupItemMetadata(json);
                // An item without a download address cannot be offered.
                if (item.getDownloadUri() != null) {
                    result.add(item);
                    // True when a row with this guid is already in the makeup item table, so the
                    // item shows as done before any tap.
                    boolean stored = MakeupItemDao.getByGuid(AppContext.getReadableDatabase(), item.getGuid()) != null;
                    states.put(item.getGuid(), stored ? State.DOWNLOADED : State.AVAILABLE);
                }
            }
            return result;
        });
    }

    private void showItems(List<MakeupItemMetadata> result) {
        items.clear();
        items.addAll(result);
        findViewById(R.id.extraDownloadEmpty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the item into the category's download folder and then records it in the makeup
     * item table, where the panels look for downloaded items. A tap on an item that is on its way
     * or already here does nothing.
     */
    private void download(MakeupItemMetadata item) {
        // A null state counts as available. FAILED is not blocked, so tapping a failed item
        // retries it.
        State state = states.get(item.getGuid());
        if (state == State.DOWNLOADING || state == State.DOWNLOADED) {
            return;
        }
        // Set before the task starts, so a second tap during the download returns early at the
        // check above.
        setState(item, State.DOWNLOADING);
        addDisposable(DownloadTaskFactories.downloadTaskFactory.builder(item)
                .category(categoryType != null ? CategoryType.toKey(categoryType) : String.valueOf(categoryId))
                .unzip(true)
                .build()
                .toSingle()
                .map(task -> MakeupItemDao.insert(AppContext.getWritableDatabase(), item.getId(), item))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(stored -> setState(item, stored ? State.DOWNLOADED : State.FAILED), e -> {
                    Log.e(TAG, "download " + item.getGuid(), e);
                    setState(item, State.FAILED);
                }));
    }

    private void setState(MakeupItemMetadata item, State state) {
        states.put(item.getGuid(), state);
        // Redraws all rows, since a state change has no single-row update. Both callers run on the
        // main thread.
        adapter.notifyDataSetChanged();
    }

    private final class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MakeupItemMetadata getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it is not stable across a reload of items.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old texts, so both labels are set on every call.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extra_download, parent, false);
            MakeupItemMetadata item = getItem(position);
            ((TextView) view.findViewById(R.id.extraDownloadItemName)).setText(item.getName());
            State state = states.get(item.getGuid());
            ((TextView) view.findViewById(R.id.extraDownloadItemState)).setText((state != null ? state : State.AVAILABLE).text);
            return view;
        }
    }
}
