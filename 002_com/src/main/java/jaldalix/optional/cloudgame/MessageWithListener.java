/*
 * Wraps an outgoing WsMessage together with a SendResultListener so the sender can learn whether
 * that message was sent; the superclass is built from the message, and the original message is
 * also kept for getMessage.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * 支持发送结果回调的消息对象，通过设置一个发送结果回调，获得发送是否成功。
 */
public final class MessageWithListener extends WsMessage {
    // 被包装的原始消息
    private final WsMessage message;
    // 发送结果回调
    private final SendResultListener listener;

    /**
     * 实例化一个发送消息的实例，
     *
     * @param message 想要发送的消息
     * @param listener 接收消息发送结果的回调
     */
    MessageWithListener(WsMessage message, SendResultListener listener) {
        super(message);
        this.message = message;
        // The listener is passed through ZeusTransformUtils with the cloudgame plugin name, and
        // the returned object, not the argument, is what getListener hands out.
        this.listener = (SendResultListener) ZeusTransformUtils.wrapperContextForParams(listener, SendResultListener.class,"jaldalix.plugin.cloudgame");
    }

    // 返回真实的 Message
    WsMessage getMessage() {
        return message;
    }

    /**
     * @return 返回发送消息的结果回调
     */
    public SendResultListener getListener() {
        return listener;
    }
}
