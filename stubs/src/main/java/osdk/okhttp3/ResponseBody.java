// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3): hands on to the real okhttp3.ResponseBody.
package osdk.okhttp3;

import java.io.IOException;

public final class ResponseBody {
    private final okhttp3.ResponseBody real;

    ResponseBody(okhttp3.ResponseBody real) {
        this.real = real;
    }

    public String string() throws IOException {
        return real.string();
    }

    public void close() {
        real.close();
    }
}
