package jaldalix.optional.cloudgame;

/**
 * What the pod's message SDK reports: the environment found at init, data-channel send results and
 * messages from users.
 */
public interface MessageSdkListener {
    void onCloudEnv();

    void onLocalEnv();

    void onFailed(int code, String msg);

    void onSendResult(int code, String messageId, String sentUserId);

    void onReceive(String userId, ImMessage message);
}
