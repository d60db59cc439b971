// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3): hands on to the real okhttp3.Request.
package osdk.okhttp3;

public final class Request {
    final okhttp3.Request real;

    Request(okhttp3.Request real) {
        this.real = real;
    }

    public static final class Builder {
        private final okhttp3.Request.Builder real = new okhttp3.Request.Builder();

        public Builder url(String url) {
            real.url(url);
            return this;
        }

        /**
         * In OkHttp one post takes any RequestBody, FormBody included; this final RequestBody
         * needs FormBody's own overload.
         */
        public Builder post(FormBody body) {
            real.post(body.real);
            return this;
        }

        public Builder get() {
            real.get();
            return this;
        }

        public Builder post(RequestBody body) {
            real.post(body.real);
            return this;
        }

        public Builder put(RequestBody body) {
            real.put(body.real);
            return this;
        }

        public Builder addHeader(String name, String value) {
            real.addHeader(name, value);
            return this;
        }

        public Request build() {
            return new Request(real.build());
        }
    }
}
