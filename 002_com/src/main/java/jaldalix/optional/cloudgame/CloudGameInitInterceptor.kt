package jaldalix.optional.cloudgame

import android.content.Context
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.optional.cloudgame.impl.CloudGameServiceImpl

/**
 * The cloud-game service's step in the host's init: in the cloud it starts the cloud-game SDK, and
 * once that start has ended the service's init latch releases its game SDK tag.
 */
class CloudGameInitInterceptor(private val latch: InitLatch) : InitInterceptor {
    override fun onInit(context: Context) {
        if (!CloudGameParams.isRunningCloud()) {
            return
        }
        CloudGameBootstrap.setup()
        CloudGameBootstrap.runWhenReady { latch.release(CloudGameServiceImpl.LATCH_TAG_GAME_SDK_INIT) }
    }
}
