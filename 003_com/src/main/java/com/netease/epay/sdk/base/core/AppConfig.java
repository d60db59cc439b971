/*
 * Options are set on the Builder, then build copies them into final fields, so a built AppConfig
 * cannot change.
 */
package com.netease.epay.sdk.base.core;

/** Options the host app sets for the SDK. */
public class AppConfig {
    public final boolean showPayResult;

    private AppConfig(Builder builder) {
        showPayResult = builder.showPayResult;
    }

    public static class Builder {
        /**
         * True unless the host turns it off.
         */
        private boolean showPayResult = true;

        public Builder showPayResult(boolean show) {
            showPayResult = show;
            return this;
        }

        public AppConfig build() {
            return new AppConfig(this);
        }
    }
}
