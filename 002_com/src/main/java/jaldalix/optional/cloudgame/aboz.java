/*
 * Holds what abor.connect() reads to address and identify one channel: the ints and strings become
 * query parameters, urls gives the address, extra adds query parameters and headers adds request
 * headers. The fields are package-private and only ab fills them; ab.M creates the builder with
 * the channel id, each setter writes one field and returns the same builder, and hr() returns the
 * builder's own instance rather than a copy.
 */
package jaldalix.optional.cloudgame;

import java.util.List;
import java.util.Map;

/**
 * The identity and addresses of one frontier channel.
 */
public class aboz {
    int channelId;
    int fpid;
    int aid;
    int appVersion;
    String appKey;
    String deviceId;
    String installId;
    /**
     * abor.connect() uses only the first entry.
     */
    List<String> urls;
    /**
     * Entries with a null value are left out of the url.
     */
    Map<String, String> extra;
    Map<String, String> headers;

    public static class ab {
        private final aboz info = new aboz();

        public static ab M(int channelId) {
            ab builder = new ab();
            builder.info.channelId = channelId;
            return builder;
        }

        public ab N(int fpid) {
            info.fpid = fpid;
            return this;
        }

        public ab O(int aid) {
            info.aid = aid;
            return this;
        }

        public ab bZ(String appKey) {
            info.appKey = appKey;
            return this;
        }

        public ab P(int appVersion) {
            info.appVersion = appVersion;
            return this;
        }

        public ab ca(String deviceId) {
            info.deviceId = deviceId;
            return this;
        }

        public ab cb(String installId) {
            info.installId = installId;
            return this;
        }

        public ab i(List<String> urls) {
            info.urls = urls;
            return this;
        }

        public ab p(Map<String, String> extra) {
            info.extra = extra;
            return this;
        }

        public ab q(Map<String, String> headers) {
            info.headers = headers;
            return this;
        }

        /**
         * Setters called after hr() still change the instance already returned.
         */
        public aboz hr() {
            return info;
        }
    }
}
