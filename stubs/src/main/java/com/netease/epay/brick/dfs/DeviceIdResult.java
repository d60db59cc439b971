// Stands in for the payment SDK's device-fingerprint library (brick dfs): the server's answer to a
// device id check.
package com.netease.epay.brick.dfs;

import com.google.gson.annotations.SerializedName;

public class DeviceIdResult {
    @SerializedName("devId")
    public String devId;
    @SerializedName("matchDevId")
    public String matchDevId;
}
