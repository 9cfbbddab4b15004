/*
 * Shows a gift-claim dialog built from a gift detail. The builder copies the amount, image URL,
 * title, description and id out of the detail, and the dialog fills its layout from those copies
 * when it is created. Tapping the claim button closes the dialog first and then sends the claim
 * request with the current account token. On success an optional message with the amount appears,
 * closes itself after two seconds and then runs the dismiss callback. On failure the callback runs
 * at once.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkUser;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility.VideoConsultationLogger;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.PromisedTask;

import java.util.concurrent.TimeUnit;

import w.PfImageView;
import w.dialogs.AlertDialog;
import w.dialogs.BaseDialog;

public class PouDialog extends BaseDialog {
    private final String logTag = "POUDialog";
    private final Activity activity;
    private final long pouAmount;
    private final String giftImageUrl;
    private final String titleText;
    private final String descriptionText;
    private final long giftId;
    /**
     * Runs on the UI thread after a failed claim, or after the success message closes itself; a
     * successful claim with the message disabled never runs it.
     */
    private final Runnable onClaimed;
    private final boolean showSuccessDialog;
    /**
     * Assigned in initViews and read by bindClaimButton, so it only holds a view after onCreate
     * has run.
     */
    private TextView claimButton;

    private PouDialog(PouDialogBuilder builder) {
        super(builder.activity, builder.layoutRes, 0);
        this.activity = builder.activity;
        this.pouAmount = builder.pouAmount;
        this.giftImageUrl = builder.giftImageUrl;
        this.titleText = builder.titleText;
        this.descriptionText = builder.descriptionText;
        this.giftId = builder.giftId;
        this.onClaimed = builder.dismissCallback;
        this.showSuccessDialog = builder.successDialogEnabled;
        // Back-key cancel follows the builder, but touches outside the dialog never close it.
        this.setCancelable(builder.cancelable);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
    }

    private void initViews() {
        TextView amount = (TextView) this.findViewById(R.id.amount);
        TextView description = (TextView) this.findViewById(R.id.description);
        TextView title = (TextView) this.findViewById(R.id.title);
        this.claimButton = (TextView) this.findViewById(R.id.btnWelcomeGiftConfirm);
        PfImageView imgGift = (PfImageView) this.findViewById(R.id.imgGift);

        // The amount is shown as its decimal digits, e.g. 150 becomes "150".
        amount.setText(String.valueOf(this.pouAmount));
        imgGift.setImageURI(Uri.parse(this.giftImageUrl));
        description.setText(this.descriptionText);
        title.setText(this.titleText);
        this.bindClaimButton();
    }

    private void bindClaimButton() {
        // With no signed-in user the claim button gets no click listener, so the claim request is
        // never sent from this dialog.
        if (AccountManager.getCurrentUser() == null) {
            return;
        }
        this.claimButton.setOnClickListener(this::onClaimClicked);
    }

    private void onClaimClicked(View v) {
        // The dialog closes before the request starts, so the callbacks below only use the
        // activity, never this dialog's views.
        this.dismiss();
        DoNetworkUser.claimGift(AccountManager.getAccountToken(), this.giftId).addCallback(new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onResult(Object param) {
                // Hands the untyped result to onSuccess; nothing in the result is read.
                this.onSuccess((Void)param);
            }

            protected void onSuccess(Void result) {
                // The message is shown only when it was enabled on the builder and the activity
                // passes AccessChecker. It has no buttons, so the delayed post below is what
                // closes it.
                if (showSuccessDialog && AccessChecker.of(activity).pass()) {
                    Dialog dialog = new AlertDialog.Builder(activity)
                            .hideButtons()
                            .setMessage((CharSequence) String.format(activity.getResources().getString(R.string.get_pou_prompt), String.valueOf(pouAmount)))
                            .show();

                    // TimeUnit turns 2 seconds into 2000 ms.
                    AppContext.postDelayed(() -> this.dismissSuccessDialog(dialog), TimeUnit.SECONDS.toMillis(2));
                }

                VideoConsultationLogger.i(logTag, "claimGift success");
            }

            private void dismissSuccessDialog(Dialog dialog) {
                // If the message was already closed some other way, or the activity fails the
                // check, onClaimed is not run on this path.
                if (AccessChecker.of(activity).pass() && dialog.isShowing()) {
                    dialog.dismiss();
                    activity.runOnUiThread(onClaimed);
                }
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                VideoConsultationLogger.e(logTag, "claimGift fail, task error: " + error);
                // On failure the callback still runs, so the caller hears back whether or not the
                // claim succeeded.
                PouDialog.this.activity.runOnUiThread(onClaimed);
            }
        });
    }

    public static class PouDialogBuilder {
        private final Activity activity;
        private final int layoutRes;
        private final long pouAmount;
        private final String giftImageUrl;
        private final String descriptionText;
        private final String titleText;
        private final long giftId;
        private boolean successDialogEnabled;
        private boolean cancelable;
        private Runnable dismissCallback;

        /**
         * The layout is always dialog_one_to_one_pou, and the amount, image, title and description
         * all come from giftDetail.getInfo().
         */
        public PouDialogBuilder(Activity activity, DoNetworkUser.GiftDetail giftDetail) {
            this.activity = activity;
            this.layoutRes = R.layout.dialog_one_to_one_pou;

            this.pouAmount = giftDetail.getInfo().getAmount();
            this.giftImageUrl = giftDetail.getInfo().getImageUrl();
            this.titleText = giftDetail.getInfo().getTitle();
            this.descriptionText = giftDetail.getInfo().getDescription();
            this.giftId = giftDetail.getId();
        }

        /**
         * Stored as the dialog's onClaimed; see there for when it runs.
         */
        public PouDialogBuilder setDismissCallback(Runnable callback) {
            this.dismissCallback = callback;
            return this;
        }

        /**
         * When false, a successful claim shows nothing and runs no dismiss callback.
         */
        public PouDialogBuilder setSuccessDialogEnabled(boolean enabled) {
            this.successDialogEnabled = enabled;
            return this;
        }

        /** Defaults to false: only the claim button closes the dialog. */
        public PouDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public PouDialog build() {
            return new PouDialog(this);
        }

        /**
         * Builds and shows in one step; the returned dialog is already showing.
         */
        public PouDialog show() {
            PouDialog dialog = this.build();
            dialog.show();
            return dialog;
        }
    }
}
