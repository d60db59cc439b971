package jaldalix.optional.cloudgame

/**
 * Whether the pod started the game ahead of the player (pre-start): the service's init and the
 * calls that need it then wait for the host's init.
 */
object PreStartState {
    fun isPreStarted(): Boolean = MessageSdk.getInstance().isPreStarted
}
