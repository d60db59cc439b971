/*
 * Value type for one channel message, read through getters and built through ab. abor.decode fills
 * it from a received frame and abor.encode reads its fields back out, though replyTo takes part in
 * neither. ab.ap starts a message with its channel id, each setter writes one field and returns
 * the same builder, and jB() returns the builder's own instance, so later builder calls still
 * change it.
 */
package jaldalix.optional.cloudgame;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the frontier channel: channel, service and method, ids, payload and headers.
 */
public class abro {
    int channelId;
    long logId;
    int service;
    int method;
    byte[] payload;
    String payloadType;
    String payloadEncoding;
    long seqId;
    /**
     * Neither encode nor decode carries this field, so it stays null on received messages and is
     * not sent.
     */
    ComponentName replyTo;
    /**
     * Kept in the order S was called, duplicates included.
     */
    final List<ac> headers = new ArrayList<>();

    public int hw() {
        return channelId;
    }

    public long jv() {
        return logId;
    }

    public int js() {
        return service;
    }

    public int jt() {
        return method;
    }

    public byte[] jz() {
        return payload;
    }

    public String jy() {
        return payloadType;
    }

    public String jx() {
        return payloadEncoding;
    }

    public long ju() {
        return seqId;
    }

    public ComponentName jA() {
        return replyTo;
    }

    /**
     * Returns the live list, not a copy: adding to it changes what encode later sends.
     */
    public List<ac> jw() {
        return headers;
    }

    /** A message header. */
    public static class ac {
        private final String key;
        private final String value;

        public ac(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    public static class ab {
        private final abro msg = new abro();

        public static ab ap(int channelId) {
            ab builder = new ab();
            builder.msg.channelId = channelId;
            return builder;
        }

        public ab I(long logId) {
            msg.logId = logId;
            return this;
        }

        public ab aq(int service) {
            msg.service = service;
            return this;
        }

        public ab ar(int method) {
            msg.method = method;
            return this;
        }

        public ab j(byte[] payload) {
            msg.payload = payload;
            return this;
        }

        public ab cv(String payloadType) {
            msg.payloadType = payloadType;
            return this;
        }

        public ab cw(String payloadEncoding) {
            msg.payloadEncoding = payloadEncoding;
            return this;
        }

        public ab J(long seqId) {
            msg.seqId = seqId;
            return this;
        }

        public ab e(ComponentName replyTo) {
            msg.replyTo = replyTo;
            return this;
        }

        /**
         * Appends rather than replaces, so S("k","a") then S("k","b") keeps both entries, though
         * encode then sends only "b".
         */
        public ab S(String key, String value) {
            msg.headers.add(new ac(key, value));
            return this;
        }

        public abro jB() {
            return msg;
        }
    }
}
