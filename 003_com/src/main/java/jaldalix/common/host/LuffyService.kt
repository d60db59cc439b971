/*
 * Defines a key-value store split into named repos, with typed getters and putters, a remote
 * refresh and per-key listeners for remote settings. MainProcessService backs it with one
 * preferences file per repo, and SubProcessService reads the same files from the app's other
 * processes.
 */
package jaldalix.common.host

/**
 * The store behind LuffyImpl; null results mean "not found", and LuffyImpl turns them into the
 * caller's default.
 */
interface LuffyService {
    /**
     * MainProcessService runs this on a network thread, so new values can land after the call
     * returns.
     */
    fun update()
    fun getAll(repo: String): Map<String, *>?
    fun getString(repo: String, key: String, defValue: String?): String?
    fun getInt(repo: String, key: String, defValue: Int): Int?
    fun getLong(repo: String, key: String, defValue: Long): Long?
    fun getFloat(repo: String, key: String, defValue: Float): Float?
    fun getBoolean(repo: String, key: String, defValue: Boolean): Boolean?
    fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray?
    fun getStringSet(repo: String, key: String, defValues: MutableSet<String>): MutableSet<String>?
    fun putString(repo: String, key: String, value: String?)
    fun putInt(repo: String, key: String, value: Int)
    fun putLong(repo: String, key: String, value: Long)
    fun putFloat(repo: String, key: String, value: Float)
    fun putBoolean(repo: String, key: String, value: Boolean)
    fun putBytes(repo: String, key: String, value: ByteArray)
    fun putStringSet(repo: String, key: String?, value: MutableSet<String>?)
    fun remove(repo: String, key: String)
    fun contains(repo: String, key: String): Boolean
    fun clear(repo: String)
    fun addRemoteUpdateListener(key: String, listener: RemoteConfigListenerWrapper)
}
