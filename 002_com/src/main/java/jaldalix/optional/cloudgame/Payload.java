/*
 * Carries one outgoing channel message across process boundaries. The Parcel constructor reads the
 * fields back in the same order that writeToParcel writes them, and CREATOR uses that constructor.
 * toMessage turns the received copy into a WsMessage with the same fields.
 */
package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message that the app hands to the channel to send (WsChannelApi.sendPayload), as a Parcelable.
 */
public class Payload implements Parcelable {
    private final int channelId;
    private final int service;
    private final int method;
    private final String payloadType;
    private final byte[] data;

    public Payload(int channelId, int service, int method, String payloadType, byte[] data) {
        this.channelId = channelId;
        this.service = service;
        this.method = method;
        this.payloadType = payloadType;
        this.data = data;
    }

    protected Payload(Parcel in) {
        // The order here must match writeToParcel exactly: three ints, the type string, then the
        // bytes. If the two orders drift apart, every field after the first mismatch is read into
        // the wrong slot.
        this(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.createByteArray());
    }

    public WsMessage toMessage() {
        return new WsMessage(channelId, service, method, payloadType, data);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(channelId);
        dest.writeInt(service);
        dest.writeInt(method);
        dest.writeString(payloadType);
        dest.writeByteArray(data);
    }

    @Override
    public int describeContents() {
        // Zero, because the payload carries no file descriptors.
        return 0;
    }

    public static final Creator<Payload> CREATOR = new Creator<Payload>() {
        @Override
        public Payload createFromParcel(Parcel in) {
            return new Payload(in);
        }

        @Override
        public Payload[] newArray(int size) {
            return new Payload[size];
        }
    };
}
