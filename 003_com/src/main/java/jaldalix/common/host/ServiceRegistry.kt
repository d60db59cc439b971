package jaldalix.common.host

/**
 * Holds the one host core that GBCommonApiFactory and PluginContextFactory hand out.
 */
object ServiceRegistry {
    val service: GBCommonCore by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GBCommonCore() }
}
