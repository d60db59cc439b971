// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3) that the code imports: hands on to the real
// okhttp3.OkHttpClient (3.14.9).
package osdk.okhttp3;

import java.util.concurrent.TimeUnit;

/**
 * Unlike OkHttp's client, this stub offers no getters such as timeouts or interceptors, and its
 * Builder has only the five settings below.
 */
public class OkHttpClient {
    final okhttp3.OkHttpClient real;

    public OkHttpClient() {
        this(new okhttp3.OkHttpClient());
    }

    OkHttpClient(okhttp3.OkHttpClient real) {
        this.real = real;
    }

    public Builder newBuilder() {
        return new Builder(real.newBuilder());
    }

    public Call newCall(Request request) {
        return new Call(real.newCall(request.real));
    }

    public static final class Builder {
        private final okhttp3.OkHttpClient.Builder real;

        Builder(okhttp3.OkHttpClient.Builder real) {
            this.real = real;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            real.retryOnConnectionFailure(retry);
            return this;
        }

        public Builder followRedirects(boolean follow) {
            real.followRedirects(follow);
            return this;
        }

        public Builder connectTimeout(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        public Builder readTimeout(long timeout, TimeUnit unit) {
            real.readTimeout(timeout, unit);
            return this;
        }

        public Builder writeTimeout(long timeout, TimeUnit unit) {
            real.writeTimeout(timeout, unit);
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(real.build());
        }
    }
}
