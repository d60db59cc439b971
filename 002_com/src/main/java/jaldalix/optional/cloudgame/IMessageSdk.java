package jaldalix.optional.cloudgame;

/**
 * The pod's message SDK: the command channel plus the pod's own queries.
 */
public interface IMessageSdk extends MsgSdk {
    void requestRoomInfo(Receiver<String> receiver);

    void queryConfig(Receiver<String> receiver);

    interface Receiver<T> extends MsgSdk.Listener<T> {
    }
}
