package jaldalix.optional.cloudgame;

/**
 * A scene that takes the pod's messages: it gets the message SDK, data-channel send results and
 * messages from users.
 */
public interface SystemMessageHandler {
    void injectIMessageSdk(MsgSdk sdk);

    void onSendResult(int code, String messageId, String sentUserId);

    void onReceive(String userId, ImMessage message);
}
