/*
 * Holds the values of one report, with every field starting at a value that means absent. Each
 * setter overwrites one field, with no getters and no checks.
 */
package com.netease.ntunisdk.unifix.model;

import org.json.JSONArray;

/**
 * The body of a UniFix report: PostRequestHelper sends every field under its own name (the wire
 * name). An Integer left at -2, a null or an empty String is left out.
 */
public class PostRequestModel {
    /**
     * -2 is the unset sentinel for every Integer field here, so storing it through a setter, as in
     * setUnifix_version_code(-2), leaves the field out just as never setting it does.
     */
    private Integer unifix_version_code = -2;
    /**
     * String fields start null, and setting one to an empty string is also left out, so only
     * non-empty text is reported.
     */
    private String project;
    private String appkey;
    private String brand;
    private String model;
    private String device_id;
    private String channel_id;
    private String language;
    private Integer net_type = -2;
    private String bundle_identifier;
    private String unifix_device_id;
    private String system_level;
    private String unifix_level;
    private Integer patch_result_code = -2;
    private Integer diff_download_code = -2;
    private Integer is_unifix_overlay = -2;
    private Integer is_unifix = -2;
    private Integer version_code = -2;
    private String version_name;
    private Integer base_version_code = -2;
    private String base_version_name;
    private String server_name;
    private String ip;
    private Integer update_filter_code = -2;
    private Integer unifix_status = -2;
    private Integer is_cps_apk = -2;
    /**
     * Null until set; the setter stores the caller's array itself, so later changes to that array
     * change this field's contents.
     */
    private JSONArray base_apk_abi_list;
    /**
     * Boxed Boolean starting null, so eb is absent until setEb runs; after that it holds TRUE or
     * FALSE and is never null again.
     */
    private Boolean eb;
    private String transid;
    /**
     * Boxed Long, null until setUnix_milli runs; no sentinel applies here, so a value of 0 is
     * still a non-null field.
     */
    private Long unix_milli;
    private String install_id;
    private String data_id;

    /**
     * The Integer, Boolean and Long setters take primitives, so no setter can store null; an
     * Integer field is cleared only by setting -2 again.
     */
    public void setUnifix_version_code(int unifix_version_code) {
        this.unifix_version_code = unifix_version_code;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public void setBundle_identifier(String bundle_identifier) {
        this.bundle_identifier = bundle_identifier;
    }

    public void setUnifix_device_id(String unifix_device_id) {
        this.unifix_device_id = unifix_device_id;
    }

    public void setSystem_level(String system_level) {
        this.system_level = system_level;
    }

    public void setUnifix_level(String unifix_level) {
        this.unifix_level = unifix_level;
    }

    public void setPatch_result_code(int patch_result_code) {
        this.patch_result_code = patch_result_code;
    }

    public void setDiff_download_code(int diff_download_code) {
        this.diff_download_code = diff_download_code;
    }

    /**
     * The setter name breaks the snake_case pattern, but it writes is_unifix_overlay, and the
     * field name, not the setter name, is what the report uses.
     */
    public void setIsUnifixOverlay(int is_unifix_overlay) {
        this.is_unifix_overlay = is_unifix_overlay;
    }

    public void setIs_unifix(int is_unifix) {
        this.is_unifix = is_unifix;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public void setBase_version_code(int base_version_code) {
        this.base_version_code = base_version_code;
    }

    public void setBase_version_name(String base_version_name) {
        this.base_version_name = base_version_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Likewise writes update_filter_code despite the camel-case setter name.
     */
    public void setUpdateFilterCode(int update_filter_code) {
        this.update_filter_code = update_filter_code;
    }

    public void setUnifix_status(int unifix_status) {
        this.unifix_status = unifix_status;
    }

    public void setIs_cps_apk(int is_cps_apk) {
        this.is_cps_apk = is_cps_apk;
    }

    public void setBase_apk_abi_list(JSONArray base_apk_abi_list) {
        this.base_apk_abi_list = base_apk_abi_list;
    }

    public void setEb(boolean eb) {
        this.eb = eb;
    }

    public void setTransid(String transid) {
        this.transid = transid;
    }

    public void setUnix_milli(long unix_milli) {
        this.unix_milli = unix_milli;
    }

    public void setInstall_id(String install_id) {
        this.install_id = install_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }
}
