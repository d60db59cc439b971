package com.bytedance.cloudplay.gamesdk.api;

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl;

/**
 * Entry point of the cloud-game SDK: the single SDK instance, and the WS transport a host may hand in.
 */
public class ByteCloudGameSdk {

    private static IWsChannelProxy sWsChannelProxy;

    private ByteCloudGameSdk() {
    }

    public static ByteCloudGameSdkApi inst() {
        return ByteCloudGameSdkImpl.INSTANCE;
    }

    /**
     * Read by the channel manager when it sets up its channel; null means the SDK's own channel is used.
     */
    public static IWsChannelProxy getWsChannelProxy() {
        return sWsChannelProxy;
    }

    /**
     * Lets the host carry the SDK's messages over its own WS connection. Set before init.
     */
    public static void setWsChannelProxy(IWsChannelProxy proxy) {
        sWsChannelProxy = proxy;
    }
}
