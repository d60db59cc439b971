package jaldalix.optional.cloudgame

/**
 * What the logged-in player granted the game: reading the device info needs the "device_info" scope
 * of the login.
 */
class AccessChecker private constructor(private val scopes: List<String>) {

    fun hasPermission(): Boolean = SCOPE_DEVICE_INFO in scopes

    companion object {
        private const val SCOPE_DEVICE_INFO = "device_info"

        @JvmStatic
        fun current(): AccessChecker = AccessChecker(AccountService.getScopes())
    }
}
