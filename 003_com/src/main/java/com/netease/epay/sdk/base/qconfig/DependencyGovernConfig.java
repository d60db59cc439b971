/*
 * Reads the remote "DependencyGovernConfig" object through ConfigQuery.queryCfg, which parses it
 * into this class; an absent or unparsable entry yields a fresh instance with both flags false and
 * a null description.
 */
package com.netease.epay.sdk.base.qconfig;

import com.google.gson.annotations.SerializedName;

/** Remote config "DependencyGovernConfig": protections against outside services that are down. */
public class DependencyGovernConfig {
    @SerializedName("ursLoginProtected")
    public boolean ursLoginProtected;
    @SerializedName("hkeVerifyProtected")
    public boolean hkeVerifyProtected;
    @SerializedName("hkeVerifyProtectedDesc")
    public String hkeVerifyProtectedDesc;

    public static DependencyGovernConfig query() {
        // The cast holds because, with a non-null default, queryCfg returns the default or an
        // object of the default's class.
        return (DependencyGovernConfig) ConfigQuery.getInstance().queryCfg("DependencyGovernConfig", new DependencyGovernConfig());
    }

    public boolean ursLoginProtectedOpen() {
        return ursLoginProtected;
    }

    public boolean hkeVerifyProtectedOpen() {
        return hkeVerifyProtected;
    }

    public String hkeVerifyProtectedDesc() {
        return hkeVerifyProtectedDesc;
    }
}
