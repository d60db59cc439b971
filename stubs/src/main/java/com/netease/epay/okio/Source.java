// Stands in for the relocated copy of okio that the payment SDK imports (package com.netease.epay.okio):
// hands on to the real okio.Source.
package com.netease.epay.okio;

import java.io.Closeable;
import java.io.IOException;

public class Source implements Closeable {
    final okio.Source real;

    Source(okio.Source real) {
        this.real = real;
    }

    @Override
    public void close() throws IOException {
        real.close();
    }
}
