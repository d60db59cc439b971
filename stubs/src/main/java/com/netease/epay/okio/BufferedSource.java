// Stands in for the relocated copy of okio that the payment SDK imports (package com.netease.epay.okio):
// hands on to the real okio.BufferedSource.
package com.netease.epay.okio;

import java.io.IOException;

public final class BufferedSource extends Source {
    private final okio.BufferedSource buffered;

    BufferedSource(okio.BufferedSource real) {
        super(real);
        buffered = real;
    }

    public byte[] readByteArray() throws IOException {
        return buffered.readByteArray();
    }

    public String readUtf8() throws IOException {
        return buffered.readUtf8();
    }
}
