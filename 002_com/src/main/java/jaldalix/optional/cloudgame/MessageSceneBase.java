package jaldalix.optional.cloudgame;

/**
 * Base of the scenes that use the pod's message SDK; it keeps the SDK once injected.
 */
public abstract class MessageSceneBase implements SystemMessageHandler {
    protected MsgSdk msgSdk;

    @Override
    public void injectIMessageSdk(MsgSdk sdk) {
        this.msgSdk = sdk;
    }

    @Override
    public void onSendResult(int code, String messageId, String sentUserId) {
    }

    @Override
    public void onReceive(String userId, ImMessage message) {
    }
}
