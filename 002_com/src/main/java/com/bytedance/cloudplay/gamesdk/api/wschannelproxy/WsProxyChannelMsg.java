/*
 * Mutable frame for the WS channel, built with the nested Builder. create sets the channel id, and
 * each setter fills one field and returns the builder for chaining. build returns the single
 * instance the Builder holds. Building twice therefore gives the same object, and setters called
 * afterwards still change it.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import android.content.ComponentName;

import java.util.Map;

/**
 * One frame on the SDK's WS channel.
 */
public class WsProxyChannelMsg {
    public int channelId;
    public int service;
    public int method;
    public long logId;
    public long seqId;
    public byte[] payload;
    public String payloadType;
    public String payloadEncoding;
    public ComponentName replayToComponentName;
    /**
     * Raw Map type; the builder's setter only accepts Map<String, String>, so that is the shape it
     * stores.
     */
    public Map msgHeaders;

    @Override
    public String toString() {
        // Leaves out payload, payload type and encoding, headers and the component name, so
        // logging a frame with toString does not print its body.
        return "WsProxyChannelMsg{channelId=" + channelId + ", service=" + service + ", method=" + method
                + ", seqId=" + seqId + ", logId=" + logId + "}";
    }

    public static class Builder {
        private final WsProxyChannelMsg msg = new WsProxyChannelMsg();

        public static Builder create(int channelId) {
            Builder builder = new Builder();
            builder.msg.channelId = channelId;
            return builder;
        }

        public Builder setLogId(long logId) {
            msg.logId = logId;
            return this;
        }

        public Builder setService(int service) {
            msg.service = service;
            return this;
        }

        public Builder setMethod(int method) {
            msg.method = method;
            return this;
        }

        /**
         * Keeps the caller's array, not a copy, so changing that array afterwards changes the
         * frame's payload.
         */
        public Builder setPayload(byte[] payload) {
            msg.payload = payload;
            return this;
        }

        public Builder setPayloadType(String payloadType) {
            msg.payloadType = payloadType;
            return this;
        }

        public Builder setPayloadEncoding(String payloadEncoding) {
            msg.payloadEncoding = payloadEncoding;
            return this;
        }

        public Builder setSeqId(long seqId) {
            msg.seqId = seqId;
            return this;
        }

        /**
         * Writes the field named replayToComponentName; the setter and field names differ.
         */
        public Builder setReplyComponentName(ComponentName componentName) {
            msg.replayToComponentName = componentName;
            return this;
        }

        public Builder setMsgHeaders(Map<String, String> headers) {
            msg.msgHeaders = headers;
            return this;
        }

        public WsProxyChannelMsg build() {
            return msg;
        }
    }
}
