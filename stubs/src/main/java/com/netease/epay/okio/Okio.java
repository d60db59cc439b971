// Stands in for the relocated copy of okio that the payment SDK imports (package com.netease.epay.okio):
// hands on to the real okio.Okio.
package com.netease.epay.okio;

import java.io.File;
import java.io.FileNotFoundException;

public final class Okio {
    private Okio() {
    }

    public static Source source(File file) throws FileNotFoundException {
        return new Source(okio.Okio.source(file));
    }

    public static BufferedSource buffer(Source source) {
        return new BufferedSource(okio.Okio.buffer(source.real));
    }
}
