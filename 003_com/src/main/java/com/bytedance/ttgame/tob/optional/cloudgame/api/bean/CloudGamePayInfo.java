/*
 * Mutable bean describing one cloud-game payment order, filled through setters and handed to
 * ICloudGameService.pay. Every field is null or 0 until its setter runs, and no setter checks or
 * converts its value.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

/**
 * 云游戏支付信息
 */
public class CloudGamePayInfo {
    private String cpOrderId;
    /**
     * Held as an int, so it is 0 until set and carries no fractional part.
     */
    private int amountInCent;
    private String productId;
    private String productName;
    /**
     * Opaque text passed along with the order; this class never parses it, and the same holds for
     * extraInfo.
     */
    private String sdkParam;
    private String productDesc;
    private String callbackUrl;
    private String extraInfo;
    private String sdkOpenId;
    private String productType;
    /**
     * Count of the product in the order, 0 if never set.
     */
    private int productNumber;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getAmountInCent() {
        return amountInCent;
    }

    public void setAmountInCent(int amountInCent) {
        this.amountInCent = amountInCent;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getSdkParam() {
        return sdkParam;
    }

    public void setSdkParam(String sdkParam) {
        this.sdkParam = sdkParam;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    @Override
    public String toString() {
        // Prints every field, sdkParam, extraInfo and sdkOpenId included. Unset strings appear as
        // "null" because string concatenation renders null that way.
        return "CloudGamePayInfo{cpOrderId=" + cpOrderId + ", amountInCent=" + amountInCent + ", productId="
                + productId + ", productName=" + productName + ", sdkParam=" + sdkParam + ", productDesc=" + productDesc
                + ", callbackUrl=" + callbackUrl + ", extraInfo=" + extraInfo + ", sdkOpenId=" + sdkOpenId
                + ", productType=" + productType + ", productNumber=" + productNumber + "}";
    }
}
