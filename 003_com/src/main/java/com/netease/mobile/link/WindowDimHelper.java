package com.netease.mobile.link;

import java.util.HashMap;
import java.util.Map;

public final class WindowDimHelper {
    private WindowDimHelper() {
    }

    /** Dim amounts removed for the guide, keyed by the activity's hashCode. */
    public static final class Store {
        public static final Map<Integer, Float> dimAmounts = new HashMap<Integer, Float>();
    }
}
