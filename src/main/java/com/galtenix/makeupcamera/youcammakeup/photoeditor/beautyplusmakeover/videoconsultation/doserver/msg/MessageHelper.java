/*
 * Holds the action names, error codes and listener interfaces of consultation messages, and builds
 * ControlMessage requests. createMessage wraps one SKU in a list and passes it to create, which
 * fills the message fields.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.ControlMessage;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.Message;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.msg.model.VideoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Names and builds the messages of a video consultation.
 */
public final class MessageHelper {

    public enum Action {
        ENTER("enter_teaching"),
        LEAVE("leave_teaching"),
        CONTROL("control");

        public final String name;
        /** The action an answer to this request carries. */
        public final String ack;

        Action(String name) {
            this.name = name;
            // The answer's action is derived from the request's name: ENTER gives
            // "enter_teaching_ack" and CONTROL gives "control_ack".
            this.ack = name + "_ack";
        }
    }

    public enum Error {
        DOWNLOAD_SKU_FAIL("download_sku_fail");

        public final String code;

        Error(String code) {
            this.code = code;
        }
    }

    public interface MessageListener<T extends Message> {
        void onReceived(T message);

        void onSent(T message);
    }

    public interface MessageHandler<T extends VideoMessage> {
        void handle(T message);
    }

    private MessageHelper() {
    }

    /**
     * A control message for one feature type carrying the given SKUs.
     */
    public static Message create(Action action, String type, List<ControlMessage.SkuAttribute> skus) {
        final ControlMessage message = new ControlMessage();
        message.action = action.name;
        message.type = type != null ? type : "";
        // The list is copied, so later changes to the caller's list don't reach the message. skus
        // must not be null.
        message.skus = new ArrayList<>(skus);
        return message;
    }

    /**
     * A teaching-mode request for the panel's live feature and the SKU it shows ("" for none).
     */
    public static Message createMessage(Action action, String liveCode, String skuGuid) {
        final ControlMessage.SkuAttribute sku = new ControlMessage.SkuAttribute();
        // Null arguments become empty strings. The live code serves both as the SKU's type and,
        // through create, as the message type. For example, liveCode "lipstick" with a null
        // skuGuid gives message type "lipstick" and one SKU whose guid is "".
        sku.type = liveCode != null ? liveCode : "";
        sku.skuGuid = skuGuid != null ? skuGuid : "";
        final List<ControlMessage.SkuAttribute> skus = new ArrayList<>();
        skus.add(sku);
        return create(action, liveCode, skus);
    }
}
