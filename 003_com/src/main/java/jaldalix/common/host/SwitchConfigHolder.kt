package jaldalix.common.host

/**
 * Settings of the init-switch request (DataLinkSwitchManager): the timeout of each attempt; an
 * attempt past the end of the list reuses the last one.
 */
class SwitchConfigHolder private constructor() {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SwitchConfigHolder() }
    }

    class SwitchConfig(val retryTimeouts: List<Long> = listOf(3000L, 5000L))

    private val config = SwitchConfig()

    fun getConfig(): SwitchConfig = config
}
