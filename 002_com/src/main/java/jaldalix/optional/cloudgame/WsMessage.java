/*
 * Holds one channel message's routing fields and payload bytes, all set once in the constructor.
 * The copy constructor shares the same payload array rather than copying it.
 */
package jaldalix.optional.cloudgame;

import java.util.Arrays;

/**
 * One message of a frontier channel: the channel, the service and method it is for, and its
 * payload with the payload's type.
 */
public class WsMessage {
    private final int channelId;
    private final int service;
    private final int method;
    private final String payloadType;
    private final byte[] payload;

    public WsMessage(int channelId, int service, int method, String payloadType, byte[] payload) {
        this.channelId = channelId;
        this.service = service;
        this.method = method;
        this.payloadType = payloadType;
        // The array is kept as given, so later changes to it by the caller show through getPayload
        // and through any copy.
        this.payload = payload;
    }

    public WsMessage(WsMessage message) {
        this(message.channelId, message.service, message.method, message.payloadType, message.payload);
    }

    public int getChannelId() {
        return channelId;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte, so a long payload makes a long string; a null payload
        // prints as "null".
        return "WsMessage{channelId=" + channelId + ", service=" + service + ", method=" + method
                + ", payloadType=" + payloadType + ", payload=" + Arrays.toString(payload) + "}";
    }
}
