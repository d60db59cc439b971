package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The answer of offline_package_check_update.htm: the switch of the feature and the packages. */
public class OfflinePkgUpdateResponse {
    @SerializedName("enableSwitch")
    public String switchStatus;
    @SerializedName("packageList")
    public List<OfflinePkgModel> packageList;

    /** True unless the server turns the offline packages on ("Y", any case). */
    public boolean disable() {
        return !"Y".equalsIgnoreCase(switchStatus);
    }
}
