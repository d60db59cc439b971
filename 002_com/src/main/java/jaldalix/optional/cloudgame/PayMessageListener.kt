/*
 * Forwards every custom message it receives, unchanged, to CloudGamePayService.dispatchReceive.
 */
package jaldalix.optional.cloudgame

class PayMessageListener internal constructor() : CustomMessage.MessageListener {
    override fun onReceive(message: String?, messageId: String?) {
        CloudGamePayService.dispatchReceive(message, messageId)
    }
}
