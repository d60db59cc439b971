package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the cloud-game token to the host's requests while the game runs in the cloud (the player's
 * token after a login, else the session's), unless the url is on the token config's black list.
 */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (!CloudGameParams.isRunningCloud() || CloudGameTokenConfig.load().isBlackUrl(request.url().toString())) {
            return chain.proceed(request)
        }
        val token = AccountService.getToken().ifEmpty { ByteCloudGameSdk.inst().sdkConfig?.token.orEmpty() }
        if (token.isEmpty()) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header(HEADER_TOKEN, token).build())
    }

    companion object {
        const val HEADER_TOKEN = "x-cloud-game-token"
    }
}
