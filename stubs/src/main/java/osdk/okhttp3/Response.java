// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3): hands on to the real okhttp3.Response;
// its headers are the real okhttp3.Headers.
package osdk.okhttp3;

import java.io.Closeable;
import okhttp3.Headers;

public final class Response implements Closeable {
    private final okhttp3.Response real;

    Response(okhttp3.Response real) {
        this.real = real;
    }

    public int code() {
        return real.code();
    }

    public String message() {
        return real.message();
    }

    public boolean isSuccessful() {
        return real.isSuccessful();
    }

    public Headers headers() {
        return real.headers();
    }

    public String header(String name) {
        return real.header(name);
    }

    public ResponseBody body() {
        return real.body() == null ? null : new ResponseBody(real.body());
    }

    @Override
    public void close() {
        real.close();
    }
}
