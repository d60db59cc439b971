package jaldalix.optional.cloudgame;

/**
 * 消息发送结果的回调接口
 */
public interface SendResultListener {
    /**
     * 消息发送结果回调
     *
     * @param message 发送的消息
     * @param isSuccess 消息发送是否成功
     */
    void onSendResult(WsMessage message, boolean isSuccess);
}
