/*
 * Holds the player's device info as Gson fills it from the server's JSON, with setters for the
 * fields that the launch params adapt. Every String getter passes its field through orEmpty, so a
 * missing or null field reads as "" and callers need no null checks.
 */
package jaldalix.optional.cloudgame;

import com.google.gson.annotations.SerializedName;

/**
 * The player's device info for ad attribution, as the device-info server gives it (identifiers
 * encrypted) and as the session's launch params adapt it. A field that is not there reads "".
 */
public class DeviceInfo {
    /**
     * Fields with no SerializedName (res, did, ip and ua) are matched by a JSON key spelled the
     * same as the field.
     */
    private String res;
    private String did;
    private String ip;
    private String ua;
    /**
     * This field and the other encrypt_ fields have no setter, and neither do device_type,
     * ocean_channel, extra_info and is_login, so only the parsed JSON fills them.
     */
    @SerializedName("encrypt_oaid")
    private String encryptOaid;
    @SerializedName("encrypt_android_id")
    private String encryptAndroidId;
    @SerializedName("encrypt_imei")
    private String encryptImei;
    @SerializedName("click_id")
    private String clickId;
    @SerializedName("ad_channel")
    private String adChannel;
    @SerializedName("encrypt_idfa")
    private String encryptIdfa;
    @SerializedName("encrypt_caid")
    private String encryptCaid;
    @SerializedName("os_type")
    private String osType;
    @SerializedName("device_model")
    private String deviceModel;
    @SerializedName("device_type")
    private String deviceType;
    @SerializedName("app_version")
    private String appVersion;
    @SerializedName("ocean_channel")
    private String oceanChannel;
    @SerializedName("extra_info")
    private String extraInfo;
    /**
     * This is a primitive, so it reads false when is_login is absent.
     */
    @SerializedName("is_login")
    private boolean login;

    /**
     * Maps null to "". For example, JSON without ip makes getIp() return "" rather than null.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getRes() {
        return orEmpty(res);
    }

    public void setRes(String res) {
        this.res = res;
    }

    /** The screen resolution, e.g. "1280x720". */
    public String getResolution() {
        // Returns the same value as getRes, which is "" when unset.
        return getRes();
    }

    public String getDid() {
        return orEmpty(did);
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getIp() {
        return orEmpty(ip);
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUa() {
        return orEmpty(ua);
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getClickId() {
        return orEmpty(clickId);
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public String getAdChannel() {
        return orEmpty(adChannel);
    }

    public void setAdChannel(String adChannel) {
        this.adChannel = adChannel;
    }

    public String getOsType() {
        return orEmpty(osType);
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getAppVersion() {
        return orEmpty(appVersion);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceModel() {
        return orEmpty(deviceModel);
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceType() {
        return orEmpty(deviceType);
    }

    /** Whether the server knows the session's player as logged in. */
    public boolean isLogin() {
        return login;
    }

    public String getEncryptOaid() {
        return orEmpty(encryptOaid);
    }

    public String getEncryptAndroidID() {
        return orEmpty(encryptAndroidId);
    }

    public String getEncryptImei() {
        return orEmpty(encryptImei);
    }

    public String getEncryptIdfa() {
        return orEmpty(encryptIdfa);
    }

    public String getEncryptCaid() {
        return orEmpty(encryptCaid);
    }

    public String getOceanChannel() {
        return orEmpty(oceanChannel);
    }

    public String getExtraInfo() {
        return orEmpty(extraInfo);
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an unset field shows as null rather than "". It leaves out ua,
        // the click and channel fields, os type, extra info and every encrypted identifier.
        return "DeviceInfo{res=" + res + ", did=" + did + ", ip=" + ip + ", deviceModel=" + deviceModel
                + ", deviceType=" + deviceType + ", appVersion=" + appVersion + ", login=" + login + "}";
    }
}
