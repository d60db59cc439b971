package jaldalix.common.host

import android.content.Context
import android.content.SharedPreferences

/**
 * The store seen from another process of the app: the main process's files, reloaded on each read.
 */
class SubProcessService(context: Context, config: LuffyConfig) : MainProcessService(context, config) {
    private val appContext: Context = context.applicationContext ?: context

    @Suppress("DEPRECATION")
    override fun prefs(repo: String): SharedPreferences =
        appContext.getSharedPreferences("luffy_$repo", Context.MODE_MULTI_PROCESS)
}
