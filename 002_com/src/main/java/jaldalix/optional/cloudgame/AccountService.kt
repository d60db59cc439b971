/*
 * Keeps the player's cloud account in two volatile fields and talks to the sign-in service through
 * AccountNetApi. Each login entry waits for the SDK start, builds form params from sessionParams
 * and hands them to the private login. That login's answer arrives on the main thread through
 * observe; success stores the account, and every outcome is reported through CloudGameSdk before
 * the callback hears it. The GP-token login needs two calls in order:
 * loginByGameAccountGPTokenBefore stores the token, then loginByGameAccountGPTokenAfter sends it
 * with the game account.
 */
package jaldalix.optional.cloudgame

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.impl.account.net.AccountNetApi

/**
 * The cloud account of the player, through the sign-in service: the login with the cloud session
 * (the session's token), or with the game's account (its user id and the game code that the game's
 * server gave for the GP token of the session), and the logout. A login gives the access token, the
 * player's token and the age type.
 */
object AccountService {
    private const val TAG = "AccountService"

    /**
     * Read by getAgeType when no account is stored, and the default of
     * AccountResponse.Data.ageType when the answer has no age_type.
     */
    const val AGE_TYPE_UNKNOWN = -1

    private const val LOGIN_TYPE_CLOUD = "cloud"
    private const val LOGIN_TYPE_GAME_ACCOUNT = "game_account"
    private const val LOGIN_TYPE_GP_TOKEN = "gp_token"

    /** The sign-in service refuses a minor outside the hours that minors may play. */
    private const val CODE_MINOR_LOGIN_LIMIT = 20001
    /**
     * Client-side codes given to callbacks without any answer from the server: -2 when the GP
     * token was never fetched, -3 when logout finds no access token, and -4 (through failure) when
     * no response came back.
     */
    const val CODE_NO_GP_TOKEN = -2
    const val CODE_NOT_LOGIN = -3
    private const val CODE_NO_ANSWER = -4

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Set by a successful login, which only stores data with a non-empty access token, and cleared
     * by init and a successful logout; the getters read it from any thread.
     */
    @Volatile
    private var account: AccountResponse.Data? = null

    /**
     * Empty means no token: loginByGameAccountGPTokenBefore fills it,
     * loginByGameAccountGPTokenAfter requires it, and init and a successful logout empty it again.
     */
    @Volatile
    private var gpToken: String = ""

    /** Starts the account of a new session: nobody is logged in. */
    fun init(context: Context) {
        CloudGameLogger.i(TAG, "init ${context.packageName}")
        account = null
        gpToken = ""
    }

    fun isLogin(): Boolean = !account?.accessToken.isNullOrEmpty()

    fun getAgeType(): Int = account?.ageType ?: AGE_TYPE_UNKNOWN

    fun getAccessToken(): String = account?.accessToken.orEmpty()

    fun getToken(): String = account?.token.orEmpty()

    fun getScopes(): List<String> = account?.scopes.orEmpty()

    /**
     * Waits for the SDK start because sessionParams reads the session's token from the SDK config.
     */
    fun login(callback: CloudGameLoginCallback) = CloudGameBootstrap.runWhenReady {
        login(LOGIN_TYPE_CLOUD, sessionParams(), callback)
    }

    fun loginByGameAccount(info: CloudGameLoginInfo, callback: CloudGameLoginCallback) = CloudGameBootstrap.runWhenReady {
        login(LOGIN_TYPE_GAME_ACCOUNT, gameAccountParams(info), callback)
    }

    fun loginByGameAccountGPTokenBefore(callback: CloudGameGetGPTokenCallback) = CloudGameBootstrap.runWhenReady {
        CloudGameSdk.reportGpTokenRequest(LOGIN_TYPE_GP_TOKEN)
        // Success needs code 0 and a non-empty gp_token. A code-0 body with no token falls to
        // failure's last branch, so with HTTP 200 and no error message the callback gets (200,
        // "sign-in failed").
        observe(api().getGpToken(sessionParams())) { response ->
            val body = response?.body
            val token = body?.data?.gpToken
            if (body != null && body.isSuccess() && !token.isNullOrEmpty()) {
                gpToken = token
                CloudGameSdk.reportGpTokenResult(LOGIN_TYPE_GP_TOKEN)
                val extMap = mutableMapOf<String, Any>()
                body.data?.openId?.let { extMap["open_id"] = it }
                callback.onSuccess(token, extMap)
            } else {
                val (code, msg) = failure(response)
                CloudGameSdk.reportGpTokenResult(LOGIN_TYPE_GP_TOKEN, code, msg)
                callback.onFailed(code, msg)
            }
        }
    }

    fun loginByGameAccountGPTokenAfter(info: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        // The token is read before waiting for the SDK start, so the empty check and the request
        // use the same value even if init or logout clears the field meanwhile.
        val token = gpToken
        if (token.isEmpty()) {
            callback.onResult(CODE_NO_GP_TOKEN, "no GP token: loginByGameAccountGPTokenBefore first", null)
            return
        }
        CloudGameBootstrap.runWhenReady {
            login(LOGIN_TYPE_GP_TOKEN, gameAccountParams(info).apply { put("gp_token", token) }, callback)
        }
    }

    fun logoutByGameAccount(callback: CloudGameLoginCallback) {
        // Unlike the logins, this does not wait for the SDK start; a successful logout also clears
        // the GP token, so the next GP-token login must fetch it again.
        val accessToken = getAccessToken()
        if (accessToken.isEmpty()) {
            callback.onResult(CODE_NOT_LOGIN, "not logged in", null)
            return
        }
        observe(api().logout(sessionParams().apply { put("access_token", accessToken) })) { response ->
            val body = response?.body
            if (body != null && body.isSuccess()) {
                account = null
                gpToken = ""
                CloudGameSdk.reportLogout()
                callback.onResult(0, "success", null)
            } else {
                val (code, msg) = failure(response)
                CloudGameSdk.reportLogout(code, msg)
                callback.onResult(code, msg, null)
            }
        }
    }

    private fun login(loginType: String, params: Map<String, String>, callback: CloudGameLoginCallback) {
        CloudGameLogger.i(TAG, "login: $loginType")
        CloudGameSdk.reportAccessTokenRequest(loginType)
        observe(api().login(params)) { response ->
            val body = response?.body
            val data = body?.data
            // A body with code 0 but no data or an empty access token counts as a failure, so
            // account is never set to data without an access token.
            if (body != null && body.isSuccess() && data != null && !data.accessToken.isNullOrEmpty()) {
                account = data
                CloudGameSdk.reportAccessTokenResult(loginType)
                callback.onResult(0, "success", CloudGameLoginData(data.userId, data.openId, data.accessToken, data.ageType))
            } else {
                // var so that a minor refused outside the allowed hours (code 20001) gets the
                // configured loginFailTips instead of the server's message.
                var (code, msg) = failure(response)
                if (code == CODE_MINOR_LOGIN_LIMIT) {
                    msg = CloudGameTeamplayConfig.load().loginFailTips
                }
                CloudGameSdk.reportAccessTokenResult(loginType, code, msg)
                callback.onResult(code, msg, null)
            }
        }
    }

    /** The cloud session's token and the game's ids. */
    private fun sessionParams(): MutableMap<String, String> {
        val coreData = ServiceManager.getService(ICoreDataService::class.java)
        return linkedMapOf<String, String>().apply {
            put("cloud_game_token", ByteCloudGameSdk.inst().sdkConfig?.token.orEmpty())
            put("app_id", coreData.getConfig().appId.orEmpty())
            put("osdk_type", coreData.getOsdkType().orEmpty())
            CloudGameParams.applyCommonParams(this)
        }
    }

    private fun gameAccountParams(info: CloudGameLoginInfo): MutableMap<String, String> =
        sessionParams().apply {
            put("user_id", info.userId.orEmpty())
            put("game_code", info.gameCode.orEmpty())
        }

    /** The code and message of a failed answer: the body's, else the HTTP status and error. */
    private fun failure(response: ApiResponse<AccountResponse>?): Pair<Int, String> {
        val body = response?.body
        // Checked in order: a body with code 20001 gives (20001, its message); no response gives
        // (-4, "no answer"); a response with no body and status 500 gives (500, its error message
        // or "sign-in failed").
        return when {
            body != null && body.code != 0 -> body.code to body.message.orEmpty()
            response == null -> CODE_NO_ANSWER to "no answer"
            else -> response.httpStatusCode to (response.errorMessage ?: "sign-in failed")
        }
    }

    private fun api(): AccountNetApi = ServiceManager.getService(IRetrofitService::class.java)
        .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
        .create(AccountNetApi::class.java)

    /** LiveData is observed on the main thread; its one answer arrives there. */
    private fun <T> observe(liveData: LiveData<T>, onAnswer: (T?) -> Unit) {
        // observeForever must be called on the main thread, so the registration is posted there;
        // the answer therefore also arrives on the main thread, where account and gpToken are
        // written.
        mainHandler.post { liveData.observeForever { onAnswer(it) } }
    }
}
