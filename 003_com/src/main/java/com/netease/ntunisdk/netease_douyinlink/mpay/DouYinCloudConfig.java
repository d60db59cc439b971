/*
 * Holds, for the whole process, three string settings used by the cloud game bridge: a channel
 * code, a mini-game id and a cloud game id. Each setter returns the same instance, so calls chain,
 * as in getIntance().setAppId(a).setAppGameId(b). The defaults below apply until a setter runs.
 */
package com.netease.ntunisdk.netease_douyinlink.mpay;

public final class DouYinCloudConfig {
    private static DouYinCloudConfig sIntance;
    private String appChannel = "mpaydemo"; // 投放场景码
    private String appId = "10013"; // 抖音小游戏id
    /**
     * Empty by default, so device info built before setAppGameId carries an empty game_id.
     */
    private String appGameId = ""; // 字节跳动云游戏游戏id

    // 私有化类构造函数，不允许外部创建实例
    private DouYinCloudConfig() {
    }

    /**
     * The instance is created lazily on first use, with a second null check inside the class lock
     * to avoid creating it twice.
     */
    public static DouYinCloudConfig getIntance() {
        if (sIntance == null) {
            synchronized (DouYinCloudConfig.class) {
                if (sIntance == null) {
                    sIntance = new DouYinCloudConfig();
                }
            }
        }
        return sIntance;
    }

    public String getAppChannel() {
        return appChannel;
    }

    /**
     * 设置投放场景码
     */
    public DouYinCloudConfig setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * 设置小游戏ID
     */
    public DouYinCloudConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppGameId() {
        return appGameId;
    }

    /**
     * 设置云游戏游戏ID
     */
    public DouYinCloudConfig setAppGameId(String appGameId) {
        this.appGameId = appGameId;
        return this;
    }
}
