/*
 * Mutable value object holding the identity and addresses that IWsChannelProxy.connect receives,
 * filled through the nested Builder. Builder.create sets the channel id, and each setter writes
 * one field and returns the same builder for chaining. builder() returns the one instance the
 * Builder made, not a new object, so setter calls made after it still change an info already
 * handed out.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import java.util.List;
import java.util.Map;

/**
 * What a WS transport needs to open the SDK's channel.
 */
public class GameSDKConnectInfo {
    public int wsChannelId;
    public int fpid;
    public int aid;
    public int appVersion;
    public String appKey;
    public String deviceId;
    public String installId;
    public List<String> wsChannelUrl;
    public Map<String, String> extra;
    public Map<String, String> headers;

    public static class Builder {
        /**
         * Created once per Builder; every setter mutates this same instance in place.
         */
        private final GameSDKConnectInfo info = new GameSDKConnectInfo();

        public static Builder create(int wsChannelId) {
            Builder builder = new Builder();
            builder.info.wsChannelId = wsChannelId;
            return builder;
        }

        public Builder setFPID(int fpid) {
            info.fpid = fpid;
            return this;
        }

        public Builder setAid(int aid) {
            info.aid = aid;
            return this;
        }

        public Builder setAppKey(String appKey) {
            info.appKey = appKey;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            info.appVersion = appVersion;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            info.deviceId = deviceId;
            return this;
        }

        public Builder setInstallId(String installId) {
            info.installId = installId;
            return this;
        }

        /**
         * Stores the caller's list reference itself, so later changes to that list show in the
         * info.
         */
        public Builder urls(List<String> urls) {
            info.wsChannelUrl = urls;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            info.headers = headers;
            return this;
        }

        public Builder extras(Map<String, String> extra) {
            info.extra = extra;
            return this;
        }

        /**
         * This is the build step despite its name; calling it twice returns the same object.
         */
        public GameSDKConnectInfo builder() {
            return info;
        }
    }
}
