// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3): hands on to the real okhttp3.MediaType.
package osdk.okhttp3;

public final class MediaType {
    final okhttp3.MediaType real;

    private MediaType(okhttp3.MediaType real) {
        this.real = real;
    }

    public static MediaType parse(String type) {
        okhttp3.MediaType real = okhttp3.MediaType.parse(type);
        return real == null ? null : new MediaType(real);
    }
}
