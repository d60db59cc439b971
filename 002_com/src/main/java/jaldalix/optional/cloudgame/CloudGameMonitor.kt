package jaldalix.optional.cloudgame

/**
 * The cloud pay's monitor: each pay answer from the cashier is a monitor event with the count of
 * answers so far.
 */
class CloudGameMonitor private constructor() {
    private var payFinished = 0

    @Synchronized
    fun onPayFinished() {
        payFinished++
        MonitorEventBuilder.create(EVENT_PAY_FINISHED).putMetric("count", payFinished).flush()
    }

    companion object {
        private const val EVENT_PAY_FINISHED = "gamesdk_cloud_pay_finished"

        val instance = CloudGameMonitor()
    }
}
