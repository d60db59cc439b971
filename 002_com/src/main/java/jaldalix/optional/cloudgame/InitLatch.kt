package jaldalix.optional.cloudgame

/**
 * Holds work back until every tag added has been released: then onReady runs once, followed by the
 * tasks queued meanwhile, in order. A task asked for after that runs at once.
 */
class InitLatch(private val onReady: () -> Unit) {
    private val tags = mutableSetOf<String>()
    private val tasks = mutableListOf<() -> Unit>()
    private var started = false
    private var ready = false

    @Synchronized
    fun addTag(tag: String) {
        if (!started) {
            tags.add(tag)
        }
    }

    fun release(tag: String) {
        synchronized(this) {
            if (started || !tags.remove(tag) || tags.isNotEmpty()) {
                return
            }
            started = true
        }
        onReady()
        while (true) {
            val task = synchronized(this) {
                if (tasks.isEmpty()) {
                    ready = true
                    null
                } else {
                    tasks.removeAt(0)
                }
            } ?: return
            task()
        }
    }

    fun runWhenReady(task: () -> Unit) {
        synchronized(this) {
            if (!ready) {
                tasks.add(task)
                return
            }
        }
        task()
    }
}
