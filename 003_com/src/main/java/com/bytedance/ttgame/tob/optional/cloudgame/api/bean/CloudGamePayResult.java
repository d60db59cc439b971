/*
 * Carries the outcome of a cloud-game payment: the SDK status code and message together with the
 * game order id and product id. The constructor fills all four fields at once, and the setters can
 * overwrite them afterwards. toString renders them for logging unless a Robust hot patch supplies
 * the string instead.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 云游戏支付结果
 */
@SuppressWarnings("all")
public class CloudGamePayResult {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * SDK pay 操作的状态码
     */
    private int sdkCode;

    /**
     * SDK pay 操作的状态信息，如果有，可能是错误信息
     */
    private String sdkMessage;

    /**
     * @param sdkCode   支付回调应该处理的code
     * @param sdkMessage 当{@code sdkCode} 为失败时候，可能收到该信息
     * @param gameOrderId   发起支付前生成的游戏订单号
     * @param gameProductId 发起支付时预定义的商品id
     */
    public CloudGamePayResult(int sdkCode, String sdkMessage,
                              String gameOrderId, String gameProductId) {
        // No checks are made, so null strings are stored as given.
        this.sdkCode = sdkCode;
        this.sdkMessage = sdkMessage;
        this.gameOrderId = gameOrderId;
        this.gameProductId = gameProductId;
    }

    /**
     * @see #sdkCode
     * @return 支付回执码
     */
    public int getSdkCode() {
        return sdkCode;
    }

    /**
     * Deprecated, but it still overwrites the code set in the constructor.
     */
    @Deprecated
    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    /**
     * @see #sdkMessage
     * @return 支付状态信息
     */
    public String getSdkMessage() {
        return sdkMessage;
    }

    @Deprecated
    public void setSdkMessage(String sdkMessage) {
        this.sdkMessage = sdkMessage;
    }

    /**
     * @see #gameOrderId
     * @return 客户端生成 / CP的订单号
     */
    public String getGameOrderId() {
        return gameOrderId;
    }

    /**
     * Both ids stay changeable through setters that, unlike those for the SDK code and message,
     * are not deprecated.
     */
    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    /**
     * 游戏内的商品ID
     * @return 所购买商品ID
     */
    public String getGameProductId() {
        return gameProductId;
    }

    public void setGameProductId(String gameProductId) {
        this.gameProductId = gameProductId;
    }

    private String gameOrderId;
    private String gameProductId;

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "4e95df5e46db0b85175fe91847928521");
        if (result != null) {
            return (String) result.result;
        }
        // Strings are wrapped in single quotes and nulls print as the text null, so code 0 with no
        // message gives sdkMessage='null'. The prefix reads PayResult rather than the class name.
        return "PayResult{" +
                "sdkCode=" + sdkCode +
                ", sdkMessage='" + sdkMessage + '\'' +
                ", gameOrderId='" + gameOrderId + '\'' +
                ", gameProductId='" + gameProductId + '\'' +
                '}';
    }
}
