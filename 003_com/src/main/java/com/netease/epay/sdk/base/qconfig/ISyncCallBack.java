/*
 * Receives the configs after ConfigQuery.sync has fetched and stored them.
 */
package com.netease.epay.sdk.base.qconfig;

public interface ISyncCallBack {
    void success(SdkDmConfigs configs);
}
