/*
 * Holds one cloud-game payment request: two order ids, a scheme, the pay info, a result callback
 * and a pay path method.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback

class CloudGamePayRequest(
    val orderId: String,
    val outOrderId: String,
    val scheme: String,
    val payInfo: CloudGamePayInfo,
    val callback: CloudGamePayCallback,
    val payPathMethod: String,
)
