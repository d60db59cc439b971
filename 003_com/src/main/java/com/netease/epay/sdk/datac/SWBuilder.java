/*
 * Adds the level and the fixed category "sdkWatch" to the attributes that Watch.Builder collects.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.Map;

/** The SDK's watch point: with its level (1 warning, 2 error). */
public class SWBuilder extends Watch.Builder {
    private int level;

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public Map<String, String> build() {
        // super.build() returns a fresh copy, so these puts leave the builder untouched and
        // replace any "level" or "category" set through extra; an unset level is 0.
        Map<String, String> point = super.build();
        point.put("level", String.valueOf(level));
        point.put("category", "sdkWatch");
        return point;
    }
}
