package jaldalix.optional.cloudgame

import com.google.gson.annotations.SerializedName

/**
 * The sign-in service's answer: code 0 with the account's data, or an error code and message.
 */
class AccountResponse {
    var code: Int = -1
    var message: String? = null
    var data: Data? = null

    fun isSuccess(): Boolean = code == 0

    class Data {
        @SerializedName("gp_token")
        var gpToken: String? = null

        @SerializedName("access_token")
        var accessToken: String? = null

        /** The cloud-game token of the player, sent with later requests in place of the session's. */
        var token: String? = null

        @SerializedName("user_id")
        var userId: String? = null

        @SerializedName("open_id")
        var openId: String? = null

        @SerializedName("age_type")
        var ageType: Int = AccountService.AGE_TYPE_UNKNOWN

        /** What the player granted the game, e.g. "device_info". */
        var scopes: List<String>? = null
    }
}
