/*
 * Test dialog for sku features. A switch stores a flag in a preference store, and two buttons back
 * up the sku database and the downloaded sku files to a fixed storage folder or restore them from
 * it. Each button opens a busy session on the hosting activity and runs its file work as a
 * ListenableFutureTask on AsyncTask's thread pool. A callback then closes the session on success
 * or failure and shows a toast with the outcome.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BaseConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.PreferenceStore;
import com.pf.common.utility.ToastUtils;
import w.dialogs.BaseDialog;

import java.io.File;
import java.util.concurrent.Callable;

public class SkuTestUnit {
    /**
     * Used here only to store the switch state under KEY_ENABLE_SKU_INFO.
     */
    private static final PreferenceStore logger = new PreferenceStore("SkuTestUnit");

    /**
     * Fixed folder under the storage root that both backup and restore use; backup wipes it first,
     * so it holds only the latest backup.
     */
    private static final String backupPath = BaseConfigHelper.STORAGE_ROOT + "sku_backup/";

    static String getBackupPath() {
        return backupPath;
    }

    public static class SkuTestDialog extends BaseDialog {
        public SkuTestDialog(Activity activity) {
            super(activity, R.layout.dialog_test_sku_features);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initViews();
        }

        @SuppressLint("SetTextI18n")
        private void initViews() {
            findViewById(R.id.close_sku_testing).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            View showSkuInfos = findViewById(R.id.show_sku_information);
            ((TextView)showSkuInfos.findViewById(R.id.bc_selector_left_text)).setText("Show Sku Information");
            ((CompoundButton)showSkuInfos.findViewById(R.id.item_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves each toggle at once, with no further action in this dialog.
                    logger.putBoolean("KEY_ENABLE_SKU_INFO", isChecked);
                }
            });

            View backupToSD = findViewById(R.id.backup_data_to_sd);
            ((TextView)backupToSD.findViewById(R.id.bc_goto_left_text)).setText("Backup Sku Data To SD card");
            backupToSD.setOnClickListener(backupListener);

            View restoreFromSD = findViewById(R.id.restore_data_from_sd);
            ((TextView)restoreFromSD.findViewById(R.id.bc_goto_left_text)).setText("Restore Sku Data From SD card");
            restoreFromSD.setOnClickListener(restoreListener);
        }

        private final View.OnClickListener backupListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the dialog to be hosted by a BaseFragmentActivity; the busy
                // session stays open until one of the callbacks below closes it.
                final BusySession busySession = ((BaseFragmentActivity)getActivity()).openBusySession();
                ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        File backupDir = new File(getBackupPath());
                        // Deleting the previous backup before recreating the folder keeps files
                        // from an older backup from mixing with the new export.
                        FileUtils.deleteRecursively(backupDir);
                        backupDir.mkdirs();
                        // Exports the database into the folder, then copies the downloaded sku
                        // folder into a sku subfolder beside it, which is where restore reads it
                        // back from.
                        DatabaseOpenHelper.Instances.DEFAULT.get().exportTo(backupDir);
                        FileUtils.copy(new File(DownloadFolderHelper.getDownloadFolder(), "sku"), new File(backupDir, "sku"));
                        return null;
                    }
                });
                FutureUtils.addCallback(futureTask, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onBackupFinished(result);
                    }

                    public void onBackupFinished(Void v) {
                        ToastUtils.show((CharSequence)"back sku data to sd card");
                        busySession.close();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Closing here as well as on success means an exception thrown in call()
                        // still ends the busy session.
                        ToastUtils.show((CharSequence)("backup sku data failed: " + t));
                        busySession.close();
                    }
                });
                // Runs the file work off the calling thread; the callbacks fire only after call()
                // returns or throws.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);
            }
        };

        private final View.OnClickListener restoreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BusySession busySession = ((BaseFragmentActivity)getActivity()).openBusySession();
                ListenableFutureTask<Void> futureTask = ListenableFutureTask.create(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        File backupDir = new File(getBackupPath());

                        //closes current database, delete it, copy from backup dir
                        DatabaseOpenHelper helper = DatabaseOpenHelper.Instances.DEFAULT.get();
                        // Closing before deleting keeps the helper from holding open the file that
                        // is about to be replaced.
                        helper.close();
                        helper.deleteDatabaseFile();
                        // Finds the backed-up file by the helper's database name and copies it to
                        // the app's database path for that same name.
                        FileUtils.copy(new File(backupDir, helper.getDatabaseName()), Globals.getInstance().getDatabasePath(helper.getDatabaseName()));

                        //clear and copy sku
                        helper.reload().get();
                        File skuDir = new File(DownloadFolderHelper.getDownloadFolder(), "sku");
                        // The current sku folder is deleted first so that files absent from the
                        // backup do not survive the restore.
                        FileUtils.deleteRecursively(skuDir);
                        FileUtils.copy(new File(backupDir, "sku"), skuDir);
                        return null;
                    }
                });
                FutureUtils.addCallback(futureTask, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onRestoreFinished(result);
                    }

                    public void onRestoreFinished(Void v) {
                        ToastUtils.show((CharSequence)"restore sku data from sd card");
                        busySession.close();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        ToastUtils.show((CharSequence)("restore sku data failed: " + t));
                        busySession.close();
                    }
                });
                // Like backup, runs on AsyncTask's shared thread pool and reports through the
                // callback above.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(futureTask);
            }
        };

    }
}
