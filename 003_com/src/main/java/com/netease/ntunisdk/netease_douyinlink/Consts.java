/*
 * String constants for the Douyin link module: a server base address, API paths, and JSON field
 * names for request bodies, responses and extra data. DouyinLinkUtils reads several of them.
 * addCommonBodyParams writes the common fields, and getOsdkPkgType reads osdk_pkg_type from the
 * config.json asset.
 */
package com.netease.ntunisdk.netease_douyinlink;

public class Consts {
    //api
    public static String SERVER_URL = "https://api.example";
    /**
     * SERVER_URL above is the only non-final field here, so it can be reassigned at runtime. These
     * two prefixes are fixed bases whose names mark them as production and test.
     */
    public static final String PROD_URL_PREFIX = "https://api.example";
    public static final String TEST_URL_PREFIX = "https://api-test.example";
    public static final String MANAGER_URL = "manager_url";

    /**
     * Relative endpoint paths, each beginning with a slash, so they can be joined directly after a
     * base address.
     */
    public static final String API_DOUYIN_GET_CLOUD_GAME_CODE = "/api/douyin/get_cloud_game_code";
    public static final String API_DOUYIN_GAME_AUTH = "/api/douyin/game_auth";
    /**
     * Despite the constant's name, the value is the path that queries the role auth result.
     */
    public static final String API_DOUYIN_QUERY_BIND_WILL = "/api/douyin/query_role_auth_result";
    public static final String API_DOUYIN_QUERY_BIND_STATUS = "/api/douyin/query_role_bind_status";
    public static final String API_DOUYIN_GET_CLIENT_CODE = "/api/douyin/get_client_code";
    public static final String API_DOUYIN_GET_ACCESS_CODE = "/api/douyin/get_access_code";
    public static final String API_DOUYIN_GET_USER_INFO = "/api/douyin/get_user_info";
    public static final String API_DOUYIN_GET_PROFILE_OPEN_ID_LIST = "/api/douyin/get_profile_open_id_list";

    //common fields
    public static final String GAME_ID = "game_id";
    /**
     * addCommonBodyParams puts these common keys into every request body it fills, alongside
     * game_id.
     */
    public static final String CODE = "code";
    public static final String LOGIN_CHANNEL = "login_channel";
    public static final String APP_CHANNEL = "app_channel";
    public static final String PLATFORM = "platform";
    /**
     * This is the value, not a key: it is sent under the PLATFORM key as the fixed platform
     * marker.
     */
    public static final String PLATFORM_AD = "ad";
    public static final String UDID = "udid";
    /**
     * addCommonBodyParams sends under this key the URL-safe, unwrapped Base64 of the chl_sdk_json
     * text from the decoded login JSON.
     */
    public static final String CHL_VERIFY_STR = "chl_verify_str";
    /**
     * This key is added with the value "test" only when the UNISDK_JF_GAS3_URL property contains
     * "test".
     */
    public static final String GAS_ENV = "gas_env";
    public static final String PACKAGE_NAME = "package_name";

    //api return json code
    public static final String DATA = "data";
    public static final String MSG = "msg";

    //request fields
    public static final String ACCOUNT_TYPE = "account_type";

    //extra json fields
    public static final String REASON = "reason";
    public static final String IS_AGREE = "is_agree";
    public static final String RISK_INFO = "risk_info";

    //data fields
    public static final String HAS_BOUND = "has_bound";
    public static final String ROLE_ID = "role_id";
    public static final String OPEN_ID = "open_id";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String UNION_ID = "union_id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String ACCOUNT_IDS = "account_ids";

    public static final String DOUYIN_PROFILE_ACCOUNT_TYPE = "DOUYIN_PROFILE_ACCOUNT_TYPE";

    //login channel param
    public static final String CHL_SDK_JSON = "chl_sdk_json";
    public static final String EXTRA_JSON = "extra_json";

    //config.json param
    public static final String OSDK_PKG_TYPE = "osdk_pkg_type";
}
