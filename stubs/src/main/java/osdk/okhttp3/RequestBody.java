// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3): hands on to the real okhttp3.RequestBody.
package osdk.okhttp3;

import java.io.File;

public final class RequestBody {
    final okhttp3.RequestBody real;

    private RequestBody(okhttp3.RequestBody real) {
        this.real = real;
    }

    public static RequestBody create(MediaType type, String content) {
        return new RequestBody(okhttp3.RequestBody.create(type == null ? null : type.real, content));
    }

    public static RequestBody create(MediaType type, File file) {
        return new RequestBody(okhttp3.RequestBody.create(type == null ? null : type.real, file));
    }
}
