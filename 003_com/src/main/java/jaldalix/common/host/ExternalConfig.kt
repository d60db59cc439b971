package jaldalix.common.host

/**
 * Fixed settings of the host pieces: what the crash monitor watches, and the debug file's name.
 */
class ExternalConfig private constructor() {
    companion object {
        private val INSTANCE = ExternalConfig()

        fun getInstance(): ExternalConfig = INSTANCE
    }

    class CrashConfig(
        val keyWords: Array<String> = arrayOf("jaldalix", "com.bytedance.ttgame"),
        val soList: Array<String> = arrayOf(),
        val traceDump: Boolean = false
    )

    class CommonConfig(val debugFileSuffix: String = "")

    val crashConfig = CrashConfig()
    val commonConfig = CommonConfig()
}
