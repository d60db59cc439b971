// Stand-in for the video app's open SDK: the SDK-wide config (client key, host info, log and event sinks).
package com.bytedance.sdk.open.aweme.init;

import android.content.Context;

import com.bytedance.sdk.open.aweme.core.OpenHostInfoService;
import com.bytedance.sdk.open.aweme.core.OpenLogService;

import java.util.Map;

import org.json.JSONObject;

public class DouYinOpenSDKConfig {
    public interface EventService {
        void onEvent(String event, JSONObject params);
    }

    public interface OpenOptionService {
        Map<String, String> get();
    }

    public final Context context;
    public final String clientKey;
    public final EventService eventService;
    public final OpenHostInfoService hostInfoService;
    public final OpenLogService logService;
    public final OpenOptionService openOptionService;
    public final boolean useClientTicket;

    private DouYinOpenSDKConfig(Builder b) {
        context = b.context;
        clientKey = b.clientKey;
        eventService = b.eventService;
        hostInfoService = b.hostInfoService;
        logService = b.logService;
        openOptionService = b.openOptionService;
        useClientTicket = b.useClientTicket;
    }

    public static class Builder {
        private Context context;
        private String clientKey;
        private EventService eventService;
        private OpenHostInfoService hostInfoService;
        private OpenLogService logService;
        private OpenOptionService openOptionService;
        private boolean useClientTicket;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder clientKey(String clientKey) {
            this.clientKey = clientKey;
            return this;
        }

        public Builder eventService(EventService eventService) {
            this.eventService = eventService;
            return this;
        }

        public Builder hostInfoService(OpenHostInfoService hostInfoService) {
            this.hostInfoService = hostInfoService;
            return this;
        }

        public Builder logService(OpenLogService logService) {
            this.logService = logService;
            return this;
        }

        public Builder openOptionService(OpenOptionService openOptionService) {
            this.openOptionService = openOptionService;
            return this;
        }

        public Builder useClientTicket(boolean useClientTicket) {
            this.useClientTicket = useClientTicket;
            return this;
        }

        public DouYinOpenSDKConfig build() {
            return new DouYinOpenSDKConfig(this);
        }
    }
}
