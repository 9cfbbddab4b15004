package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.Message;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Sends consultation messages to the other side of the call and hands back its answers. Panels
 * hold EMPTY when they are not in a call.
 */
public interface ConsultationMessageSender {

    /** The call screen a sender belongs to. */
    interface CallScreen {
        /** Whether a customer session is running on the call screen. */
        boolean isSessionActive();
    }

    /** Not in a call: nothing is sent and nobody answers. */
    ConsultationMessageSender EMPTY = new ConsultationMessageSender() {
        @Override
        public <T extends Message> void addListener(Class<T> type, MessageHelper.MessageListener<T> listener) {
        }

        @Override
        public <T extends Message> void removeListener(Class<T> type, MessageHelper.MessageListener<T> listener) {
        }

        @Override
        public ListenableFuture<Void> send(Message message) {
            return Futures.immediateFailedFuture(new IllegalStateException("no consultation call"));
        }

        @Override
        public void sendError(MessageHelper.Error error) {
        }

        @Override
        public void sendResult(ListenableFuture<?> result) {
        }

        @Override
        public CallScreen getBaseUi() {
            return null;
        }
    };

    <T extends Message> void addListener(Class<T> type, MessageHelper.MessageListener<T> listener);

    <T extends Message> void removeListener(Class<T> type, MessageHelper.MessageListener<T> listener);

    ListenableFuture<Void> send(Message message);

    void sendError(MessageHelper.Error error);

    /** Tells the other side whether applying its request succeeded, once the future is done. */
    void sendResult(ListenableFuture<?> result);

    /** Null when the sender is not in a call. */
    CallScreen getBaseUi();
}
