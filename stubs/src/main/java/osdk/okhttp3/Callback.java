// Stands in for the relocated copy of OkHttp 3 (package osdk.okhttp3): the callback of Call.enqueue.
package osdk.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
