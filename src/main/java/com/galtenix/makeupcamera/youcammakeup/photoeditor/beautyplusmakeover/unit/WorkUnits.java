/*
 * Builds ActivityCallback objects that run a start and stop pair around some work. A factory picks
 * the target: a legacy panel, or a BaseFragmentActivity given directly or taken from an edit view.
 * withId and withIndex set the numbers, and the builder's onStart returns the callback. Panel
 * callbacks add and release a busy session on the panel, while activity callbacks look the
 * activity up at each call and switch its foreground mode on and off.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.common.check.ActivityHelper;
import com.pf.common.utility.CallableUtils;

import java.util.concurrent.Callable;

public class WorkUnits {
    /**
     * Shared callback whose two methods do nothing.
     */
    public static final ActivityCallback NO_OP = new NoOpCallback();

    public static WorkBuilder forLegacyPanel(EditingSessionPanel.LegacyEditingSessionPanel panel) {
        return new PanelWorkBuilder(ActivityHelper.checkNotNull(panel));
    }

    public static WorkBuilder forActivity(@NonNull final BaseFragmentActivity activity) {
        return new CallableWorkBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() throws Exception {
                return activity;
            }
        });
    }

    /**
     * The edit view's activity is fetched and cast on each callback call, not now, so the callback
     * follows whatever activity the view has at that moment.
     */
    public static WorkBuilder forEditView(@NonNull final EditViewActivity.EditViewBase editView) {
        return new CallableWorkBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() throws Exception {
                return (BaseFragmentActivity) editView.getActivity();
            }
        });
    }

    private static class PanelWorkBuilder extends WorkBuilder {
        private final EditingSessionPanel.LegacyEditingSessionPanel panel;

        private PanelWorkBuilder(EditingSessionPanel.LegacyEditingSessionPanel panel) {
            this.panel = panel;
        }

        @Override
        public ActivityCallback onStart() {

            // The anonymous callback reads the builder's id and index when its onStart runs, so a
            // withId or withIndex call after building still changes them; ActivityWork differs
            // because it copies both at creation.
            return new ActivityCallback() {
                @Override
                public void onStart() {
                    panel.addBusySession(panel.createBusySession(id, index));
                }

                @Override
                public void onStop() {
                    panel.releaseBusySession();
                }
            };
        }
    }

    /**
     * Copies the builder's id and index once: building with id 7 and index 2, then calling
     * withId(9), still starts with 7 and 2.
     */
    private abstract static class ActivityWork implements ActivityCallback {
        private final Callable<BaseFragmentActivity> activityProvider;
        final int index;
        final long id;

        ActivityWork(CallableWorkBuilder builder) {
            activityProvider = builder.activityProvider;
            index = builder.index;
            id = builder.id;
        }

        @Override
        public void onStart() {
            // A null activity skips the work; onStart and onStop each resolve the activity again
            // rather than keeping it.
            @Nullable final BaseFragmentActivity activity = CallableUtils.call(activityProvider);
            if (activity == null) {
                return;
            }
            start(activity);
        }

        @Override
        public void onStop() {
            @Nullable final BaseFragmentActivity activity = CallableUtils.call(activityProvider);
            if (activity == null) {
                return;
            }

            stop(activity);
        }

        abstract void stop(@NonNull BaseFragmentActivity activity);

        abstract void start(@NonNull BaseFragmentActivity activity);

        private static class ForegroundWork extends ActivityWork {
            ForegroundWork(CallableWorkBuilder builder) {
                super(builder);
            }

            @Override
            void stop(@NonNull BaseFragmentActivity activity) {
                activity.stopForeground();
            }

            @Override
            void start(@NonNull BaseFragmentActivity activity) {
                activity.startForeground(id, index);
            }

        }
    }

    public static class NoOpCallback implements ActivityCallback {

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }


    }

    private static class CallableWorkBuilder extends WorkBuilder {
        private final Callable<BaseFragmentActivity> activityProvider;

        private CallableWorkBuilder(Callable<BaseFragmentActivity> activityProvider) {
            this.activityProvider = activityProvider;
        }

        @Override
        public ActivityCallback onStart() {
            return new ActivityWork.ForegroundWork(this);
        }
    }

    /**
     * Fields default to 0 when withId or withIndex is never called; both setters return the
     * builder for chaining.
     */
    public static abstract class WorkBuilder {
        int index;
        long id;

        public WorkBuilder withId(long id) {
            this.id = id;
            return this;
        }

        public WorkBuilder withIndex(int index) {
            this.index = index;
            return this;
        }

        /**
         * Creates the callback; it starts nothing until the returned callback's own onStart runs.
         */
        public abstract ActivityCallback onStart();
    }

}
