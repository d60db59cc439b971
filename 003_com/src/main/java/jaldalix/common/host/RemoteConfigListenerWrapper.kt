package jaldalix.common.host

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.library.luffy.core.RemoteConfigListener

/**
 * Calls the listener on the main thread when asked to, else on the updating thread. A null
 * listener is skipped.
 */
class RemoteConfigListenerWrapper(
    private val listener: RemoteConfigListener?,
    private val callbackOnMainThread: Boolean
) : RemoteConfigListener {
    override fun onUpdate(key: String, value: String?) {
        val target = listener ?: return
        if (callbackOnMainThread && Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { target.onUpdate(key, value) }
        } else {
            target.onUpdate(key, value)
        }
    }
}
