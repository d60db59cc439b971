package jaldalix.optional.cloudgame;

/**
 * The pod's command channel as the scenes use it: commands from the pod by name, commands to it, and
 * messages to a user over the data channel.
 */
public interface MsgSdk {
    void registerCmd(String cmd, Listener<String> listener);

    void unregisterCmd(String cmd);

    void sendCmd(String cmd, String data, Object callback);

    ImMessage sendDataChannelMsg(String data, String userId);

    interface Listener<T> {
        void receive(T data);
    }
}
