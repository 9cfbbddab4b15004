/*
 * Supplies the button strip shown on a live makeup panel during a video consultation. create
 * returns a do-nothing NO_OP unit when the type is NONE or the feature is off; otherwise it
 * returns an implementation bound to the panel's views. The implementation reads meeting data and
 * the teaching-mode flag from the hosting activity's intent, so that state is shared by everything
 * using the same activity. Tapping the teaching-mode switch asks for confirmation, sends an ENTER
 * or LEAVE message and disables the switch. The acknowledgement, received by a listener registered
 * in the constructor, updates the intent flag and re-enables the switch, and release must be
 * called to unregister that listener.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.ConsultationMessageSender;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.MessageHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.AckMessage;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.pf.common.base.ActivityHelper;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils.HangUpFilter;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;

import w.dialogs.AlertDialog;

public abstract class VideoConsultationPanelButtonUnit {
    /**
     * Null-object unit: every method does nothing and every query returns false or null, so
     * callers can hold a unit without null checks when the feature is off.
     */
    public static final VideoConsultationPanelButtonUnit NO_OP = new VideoConsultationPanelButtonUnit() {
        @Override
        public void show() {}

        @Override
        public void setButton(Type buttonType, View.OnClickListener listener) {}

        @Override
        public void updateLookDetailsVisibility(String videoConsultationKey) {}

        @Override
        public void hide() {}

        @Override
        public void updateAddToCartVisibility(String videoConsultationKey) {}

        @Override
        public void updateTeachingButtonVisibility(String videoConsultationKey) {}

        @Override
        public boolean isTeachingModeWithMeeting() {
            return false;
        }

        @Override
        public boolean isTeachingModeWithoutMeeting() {
            return false;
        }

        @Override
        public boolean isTeachingMode() {
            return false;
        }

        @Override
        public void showTeachModeIndicator() {}

        @Override
        public boolean hasMeeting() {
            return false;
        }

        @Override
        public void release() {}

        @Override
        public MeetingInfo getMeetingInfo() {
            return null;
        }
    };

    /**
     * In setButton, LOOK_DETAILS and ADD_TO_CART choose a target button. NO_BUTTON matches no case
     * there, so any earlier target stays. NONE makes create return NO_OP.
     */
    public enum Type {
        LOOK_DETAILS,
        ADD_TO_CART,
        NO_BUTTON,
        NONE
    }

    /**
     * Only type NONE or a disabled feature yields the shared NO_OP. Any other type, NO_BUTTON
     * included, builds a new implementation tied to the panel's activity and view.
     */
    public static VideoConsultationPanelButtonUnit create(Type type, boolean isFeatureEnable, BaseLiveMakeupPanel panel, ConsultationMessageSender msgSender) {
        if (type == Type.NONE || !isFeatureEnable) {
            return NO_OP;
        }
        return new VideoConsultationPanelButtonUnit.PanelButtonUnitImpl(panel, msgSender);
    }

    public abstract void show();

    public abstract void setButton(Type type, View.OnClickListener onClickListener);

    public abstract void updateLookDetailsVisibility(String videoConsultationCode);

    public abstract void hide();

    public abstract void updateAddToCartVisibility(String videoConsultationCode);

    public abstract void updateTeachingButtonVisibility(String videoConsultationCode);

    public abstract boolean isTeachingModeWithMeeting();

    public abstract boolean isTeachingModeWithoutMeeting();

    public abstract boolean isTeachingMode();

    public abstract void showTeachModeIndicator();

    public abstract boolean hasMeeting();

    public abstract void release();

    public abstract MeetingInfo getMeetingInfo();

    private static class PanelButtonUnitImpl extends VideoConsultationPanelButtonUnit {
        private final BaseLiveMakeupPanel panel;
        private final Activity activity;
        private final MeetingInfo meetingInfo;
        private final ConsultationMessageSender messageSender;
        private final View buttonArea;
        private final View lookDetailsButton;
        private final View addToCartButton;
        private final View teachingModeArea;
        private final View teachingModeSwitch;
        private final View teachModeIndicator;
        private final ViewGroupHelper buttonGroup;
        private final ClickDebouncer clickWrapper;
        /**
         * The button that the update*Visibility methods show or hide. It stays null until
         * setButton picks one, and while it is null those methods do nothing.
         */
        private View targetButton;
        private final HangUpFilter accessGate;
        private ObjectAnimator indicatorAnimator;
        /**
         * Mirrors an ENTER or LEAVE acknowledgement into the intent flag and the activated state.
         * It then re-enables the switch on any ack, which undoes the disable done before sending.
         */
        private final MessageHelper.MessageListener<AckMessage> messageListener = new MessageHelper.MessageListener<AckMessage>() {
            @Override
            public void onReceived(AckMessage message) {
                if (MessageHelper.Action.ENTER.ack.equals(message.action)) {
                    PanelButtonUnitImpl.this.enterTeachingMode();
                } else if (MessageHelper.Action.LEAVE.ack.equals(message.action)) {
                    PanelButtonUnitImpl.this.leaveTeachingMode();
                }
                PanelButtonUnitImpl.this.teachingModeSwitch.setEnabled(true);
            }

            @Override
            public void onSent(AckMessage message) {}
        };

        private PanelButtonUnitImpl(BaseLiveMakeupPanel panel, ConsultationMessageSender messageSender) {
            this.panel = panel;
            this.activity = ActivityHelper.checkNotNull(this.panel.getActivity());
            // The debouncer is shared with the activity when it is a BaseFragmentActivity;
            // otherwise a new one is made for this unit alone.
            this.clickWrapper = this.activity instanceof BaseFragmentActivity
                    ? ((BaseFragmentActivity) this.activity).getClickDebouncer()
                    : new ClickDebouncer();
            this.accessGate = AccessChecker.forActivity(this.activity);
            this.messageSender = messageSender;
            // Registered here and removed only in release, so a unit that is never released keeps
            // receiving acks and updating its views.
            this.messageSender.addListener(AckMessage.class, this.messageListener);
            // Read once, so hasMeeting and isSpecialMeeting use this snapshot, whereas the
            // teaching-mode flag is re-read from the intent on every call.
            this.meetingInfo = this.activity.getIntent().getParcelableExtra("MEETING_INFO");
            this.buttonArea = ActivityHelper.checkNotNull(panel.getView()).findViewById(R.id.unit_video_consultation_panel_button);
            this.lookDetailsButton = this.buttonArea.findViewById(R.id.look_details_button);
            this.addToCartButton = this.buttonArea.findViewById(R.id.add_to_cart_button);
            this.teachingModeArea = this.buttonArea.findViewById(R.id.teaching_mode_area);
            this.teachingModeSwitch = this.buttonArea.findViewById(R.id.teaching_mode_switch_button);
            this.teachModeIndicator = this.buttonArea.findViewById(R.id.indicator_teach_mode);
            // Groups the three areas so that setButton can hide them all in one call before
            // choosing what to show.
            this.buttonGroup = ViewGroupHelper.of(new View[]{this.lookDetailsButton, this.addToCartButton, this.teachingModeArea});
        }

        @Override
        public void showTeachModeIndicator() {
            // The indicator runs at most once per intent, because the extra is removed before
            // animating and later calls then read false. It also needs an active meeting and a
            // button area that is currently shown.
            if (hasMeeting()
                    && this.buttonArea.isShown()
                    && this.activity.getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR", false)) {
                this.activity.getIntent().removeExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR");
                this.teachModeIndicator.setVisibility(View.VISIBLE);
                startIndicatorAnimation();
            }
        }

        @Override
        public void updateLookDetailsVisibility(String videoConsultationCode) {
            this.setButtonVisible(VideoConsultationUtility.getInstance().findLookDetails(videoConsultationCode) != null);
        }

        @Override
        public void updateAddToCartVisibility(String videoConsultationCode) {
            this.setButtonVisible(VideoConsultationUtility.getInstance().findCartItem(videoConsultationCode) != null);
        }

        @Override
        public void updateTeachingButtonVisibility(String videoConsultationCode) {
            this.setButtonVisible(VideoConsultationUtility.getInstance().findTeachingInfo(videoConsultationCode) != null);
        }

        /**
         * GONE removes the button from layout, so the remaining buttons close up around it.
         */
        private void setButtonVisible(boolean visible) {
            if (this.targetButton != null) {
                this.targetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void setButton(Type buttonType, View.OnClickListener listener) {
            // Starts from a blank strip with all three areas hidden, then re-shows only what
            // applies.
            this.buttonGroup.hideAll();
            switch (buttonType) {
                case LOOK_DETAILS:
                    this.targetButton = this.lookDetailsButton;
                    break;
                case ADD_TO_CART:
                    // An active meeting whose meetingType is not 2 skips the cart button and
                    // leaves targetButton as it was. No meeting, an inactive one, or type 2
                    // selects the cart button.
                    if (!(this.hasMeeting() && !isSpecialMeeting())) {
                        this.targetButton = this.addToCartButton;
                        break;
                    } else {
                        break;
                    }
            }
            // Teaching mode is offered only for an active meeting whose meetingType is not 2. Its
            // activated look is synced from the intent flag, so a mode entered earlier on this
            // activity shows as on.
            if (this.hasMeeting() && !this.isSpecialMeeting()) {
                this.teachingModeArea.setVisibility(View.VISIBLE);
                this.teachingModeSwitch.setOnClickListener(this.clickWrapper.wrap(new TeachingModeClickListener()));
                this.setTeachingActivated(isTeachingMode());
            }
            // A null listener leaves any listener set earlier on the target in place.
            if (this.targetButton != null && listener != null) {
                this.targetButton.setOnClickListener(this.clickWrapper.wrap(listener));
            }
        }

        @Override
        public void show() {
            this.buttonArea.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            // INVISIBLE keeps the strip's layout space. While the strip is hidden, isShown is
            // false, so showTeachModeIndicator does nothing.
            this.buttonArea.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean hasMeeting() {
            MeetingInfo meetingInfo = this.getMeetingInfo();
            return meetingInfo != null && meetingInfo.active;
        }

        @Override
        public void release() {
            this.messageSender.removeListener(AckMessage.class, this.messageListener);
        }

        @Override
        public MeetingInfo getMeetingInfo() {
            return this.meetingInfo;
        }

        public boolean isSpecialMeeting() {
            // Compares the raw meetingType with 2 and returns false when no meeting info was
            // passed in the intent.
            return this.meetingInfo != null && this.meetingInfo.meetingType == 2;
        }

        @Override
        public boolean isTeachingModeWithMeeting() {
            return this.isTeachingMode() && this.hasMeeting();
        }

        @Override
        public boolean isTeachingModeWithoutMeeting() {
            return this.isTeachingMode() && !this.hasMeeting();
        }

        @Override
        public boolean isTeachingMode() {
            // Only enterTeachingMode and leaveTeachingMode change this flag here. Because it lives
            // on the activity intent, it outlives this unit.
            return this.activity.getIntent().getBooleanExtra("BUNDLE_KEY_IS_TEACHING_MODE", false);
        }

        private void setTeachingActivated(boolean activated) {
            this.teachingModeArea.setActivated(activated);
        }

        private void enterTeachingMode() {
            this.activity.getIntent().putExtra("BUNDLE_KEY_IS_TEACHING_MODE", true);
            this.setTeachingActivated(true);
        }

        private void leaveTeachingMode() {
            this.activity.getIntent().removeExtra("BUNDLE_KEY_IS_TEACHING_MODE");
            this.setTeachingActivated(false);
        }

        /**
         * Called from the animation's end callback; removing the listeners there detaches the
         * adapter once the run is over.
         */
        private void cancelIndicatorAnimation() {
            if (this.indicatorAnimator != null) {
                this.indicatorAnimator.cancel();
                this.indicatorAnimator.removeAllListeners();
            }
        }

        private void startIndicatorAnimation() {
            // Bounces the indicator down by the t2dp dimension from its current offset. One run
            // plus 6 reversed repeats at 500 ms each makes 7 legs and 3.5 s in total, ending at
            // origin + offset.
            float origin = this.teachModeIndicator.getTranslationY();
            float offset = ResourceUtils.getDimension(R.dimen.t2dp);
            this.indicatorAnimator = ObjectAnimator.ofFloat(this.teachModeIndicator, View.TRANSLATION_Y, origin, origin + offset);
            this.indicatorAnimator.setRepeatCount(6);
            this.indicatorAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            this.indicatorAnimator.setDuration(500L);
            this.indicatorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    PanelButtonUnitImpl.this.teachModeIndicator.setVisibility(View.GONE);
                    PanelButtonUnitImpl.this.cancelIndicatorAnimation();
                }
            });
            this.indicatorAnimator.start();
        }

        private class TeachingModeClickListener implements View.OnClickListener {
            private TeachingModeClickListener() {}

            @Override
            public void onClick(View v) {
                // Taps are ignored when the access gate refuses or when the call screen reports an
                // active session.
                if (!PanelButtonUnitImpl.this.accessGate.pass() || this.hasActiveSession()) {
                    return;
                }
                // An unactivated switch means the tap asks to enter teaching mode; an activated
                // one means it asks to leave.
                boolean enter = !v.isActivated();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PanelButtonUnitImpl.this.activity).useDefaultStyle();
                if (enter) {
                    dialogBuilder.setNegativeButton(R.string.common_Cancel, this::onCancelEnter)
                            .setPositiveButton(R.string.teaching_mode_enter, this::onConfirmEnter)
                            .setMessage(R.string.teaching_mode_dialog_enter);
                } else {
                    dialogBuilder.setNegativeButton(R.string.common_Cancel, this::onCancelLeave)
                            .setPositiveButton(R.string.leave_app_hint, this::onConfirmLeave)
                            .setMessage(R.string.teaching_mode_dialog_exit);
                }
                dialogBuilder.create().show();
            }

            private void onCancelEnter(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void onConfirmEnter(DialogInterface dialog, int which) {
                // Confirming only sends the request; the mode itself changes when the ack reaches
                // messageListener.
                this.sendTeachingAction(MessageHelper.Action.ENTER);
            }

            private void onCancelLeave(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            private void onConfirmLeave(DialogInterface dialog, int which) {
                this.sendTeachingAction(MessageHelper.Action.LEAVE);
            }

            private boolean hasActiveSession() {
                ConsultationMessageSender.CallScreen baseUi = PanelButtonUnitImpl.this.messageSender.getBaseUi();
                return baseUi != null && baseUi.isSessionActive();
            }

            private void sendTeachingAction(MessageHelper.Action action) {
                // The switch stays disabled until an ack arrives or the send fails, so a second
                // request cannot start meanwhile. Panels that are not a CameraBasePanel send an
                // empty SKU GUID.
                PanelButtonUnitImpl.this.teachingModeSwitch.setEnabled(false);
                String liveCode = PanelButtonUnitImpl.this.panel.getLiveCode();
                String skuGuid = PanelButtonUnitImpl.this.panel instanceof CameraBasePanel
                        ? ((CameraBasePanel) PanelButtonUnitImpl.this.panel).getSkuGuid()
                        : "";
                FutureUtils.addCallback(PanelButtonUnitImpl.this.messageSender.send(MessageHelper.createMessage(action, liveCode, skuGuid)), new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {}

                    @Override
                    public void onFailure(Throwable t) {
                        PanelButtonUnitImpl.this.teachingModeSwitch.setEnabled(true);
                    }
                });
            }
        }
    }
}
