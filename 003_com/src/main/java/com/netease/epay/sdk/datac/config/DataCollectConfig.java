/*
 * Gson reads the remote setting into these fields; batchSize stays 10 when the setting lacks it,
 * and both flags default to false.
 */
package com.netease.epay.sdk.datac.config;

import com.google.gson.annotations.SerializedName;

/** Remote config "NEP_Loghub_Config": data point collection. */
public class DataCollectConfig {
    @SerializedName("loghubEnable")
    public boolean loghubEnable;
    @SerializedName("loghubUrl")
    public String loghubUrl;
    @SerializedName("batchLoghubEnable")
    public boolean batchLoghubEnable;
    @SerializedName("batchSize")
    public int batchSize = 10;
}
