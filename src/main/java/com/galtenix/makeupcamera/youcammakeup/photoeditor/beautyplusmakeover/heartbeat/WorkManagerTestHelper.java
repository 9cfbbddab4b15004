/*
 * Shows a debug dialog listing each work item reported by PfWorkManager. show2 builds and shows
 * WorkTestDialog. On create, the dialog finds its recycler view, wires the close button and
 * subscribes to getWorkInfoList. Results are switched to the main thread, where each WorkInfo is
 * wrapped in a WorkInfoItem and a FlexibleAdapter is attached. Each item writes its action,
 * enabled flag, last success time and next wakeup time into its view holder's single text view.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.heartbeat;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.common.rx.RxSchedulers;
import com.pf.heartbeat.PfWorkManager;
import com.pf.heartbeat.WorkInfo;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public final class WorkManagerTestHelper {

    public static class WorkTestDialog extends w.dialogs.BaseDialog {
        private RecyclerView recyclerView;
        private FlexibleAdapter<AbstractFlexibleItem> adapter;
        /**
         * Backs the adapter that showItems builds from the emitted WorkInfo list.
         */
        protected List<AbstractFlexibleItem> items = new ArrayList<>();

        public WorkTestDialog(Activity activity) {
            super(activity, R.layout.dialog_test_pf_work_manager);
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must be assigned before setupViews, because showItems later sets the layout manager
            // and adapter on it.
            recyclerView = (RecyclerView) getContentView().findViewById(R.id.work_info_recyclerview);
            setupViews();
        }

        private void setupViews() {
            findViewById(R.id.close_pf_work_testing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // observeOn the Android main thread is needed because showItems touches the
            // RecyclerView; errors, including ones thrown inside the callback, go to
            // RxSchedulers.errorConsumer.
            PfWorkManager.getInstance().getWorkInfoList().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer() {
                            @Override public void accept(Object o) throws Exception {
                                // The Consumer is raw, so the emission arrives as Object and is
                                // cast to List<WorkInfo>.
                                showItems((List<WorkInfo>) o);
                            }

                            public void showItems(List<WorkInfo> workInfoList) throws Exception {
                                for (final WorkInfo workInfo : workInfoList) {
                                    items.add(new WorkInfoItem(workInfo));
                                }

                                // The adapter is rebuilt over the whole items list each time a
                                // list is emitted.
                                adapter = new FlexibleAdapter<>(items);
                                // Headers are shown at start-up, items start expanded, expanding
                                // one does not collapse others, and item animations last 200 ms.
                                adapter.addListener(this).setDisplayHeadersAtStartUp(true).expandItemsAtStartUp().setAutoCollapseOnExpand(false)
                                        .setAutoScrollOnExpand(true).setAnimateToLimit(Integer.MAX_VALUE).setNotifyMoveOfFilteredItems(true).setAnimationOnForwardScrolling(true).setAnimationOnReverseScrolling(true).setAnimationDuration(200L);

                                recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(adapter);
                            }
                        },
                            RxSchedulers.errorConsumer
                    );

        }

    }

    /**
     * Wraps one WorkInfo as a flexible list row that uses the view_item_work_status layout and a
     * WorkInfoViewHolder.
     */
    private static class WorkInfoItem extends AbstractFlexibleItem {
        private final WorkInfo workInfo;

        @Override public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List list) {
            // The cast to WorkInfoViewHolder matches createViewHolder, which builds only that
            // holder type for this item.
            this.bindItem(adapter, (WorkInfoViewHolder) holder, position, list);
        }

        @Override public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
            return this.newViewHolder(view, adapter);
        }

        WorkInfoItem(WorkInfo workInfo) {
            this.workInfo = workInfo;
        }

        public WorkInfoViewHolder newViewHolder(View view,
                                                FlexibleAdapter<IFlexible> adapter) {
            return new WorkInfoViewHolder(view, adapter);
        }

        public void bindItem(FlexibleAdapter<IFlexible> adapter,
                             final WorkInfoViewHolder holder,
                             final int position, final List<Object> payloads) {
            final WorkInfo info = this.getWorkInfo();
            // Values are joined by string concatenation exactly as WorkInfo returns them, with no
            // date formatting.
            holder.statusText.setText(
                    "Action: " + info.getAction() + "\n"
                            + "isEnable: " + info.isEnabled() + "\n"
                            + "LastSuccessTime: " + info.getLastSuccessTime() + "\n"
                            + "NextWakeupTime: " + info.getNextWakeupTime()
            );
        }

        public WorkInfo getWorkInfo() {
            return workInfo;
        }

        @Override
        public int getLayoutRes() {
            // This layout must contain R.id.text, which WorkInfoViewHolder looks up.
            return R.layout.view_item_work_status;
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by identity, so two items that wrap the same WorkInfo are still treated
            // as different items.
            return this == o;
        }
    }

    private static class WorkInfoViewHolder extends FlexibleViewHolder {
        private final TextView statusText;

        WorkInfoViewHolder(final View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            // The text view is looked up once per holder and then reused on every bind.
            statusText = (TextView) view.findViewById(R.id.text);
        }
    }

    /**
     * Builds the dialog for the given Activity and shows it at once.
     */
    public static void show2(Activity activity) {
        WorkTestDialog dialog = new WorkTestDialog(activity);
        dialog.show();
    }
}
