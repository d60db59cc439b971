/*
 * Supplies crash-monitoring settings: a channel name, a debug flag and the device ID from AppLog.
 * readDebugLevel works the level out once and keeps it in debugLevel, where UNKNOWN_LEVEL means
 * not yet read and ERROR_LEVEL means no debug level, so isDebugMode reads the file at most on its
 * first call. reportDidToHeader copies the device ID into the app-log header and sets headerSent
 * so later calls return early.
 */
package jaldalix.common.host

import android.content.Context
import android.util.Log

import com.apm.applog.AppLog
import com.bytedance.common.utility.io.IOUtils
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.common.host.framework.util.StringUtil
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean

object ApmConfigHelper {
    private const val UNKNOWN_LEVEL = -2
    private const val ERROR_LEVEL = -1

    private const val DID_HEADER_KEY = "apm_insight_did"

    /**
     * UNKNOWN_LEVEL starts the first read; after that it holds ERROR_LEVEL or a value from
     * Log.VERBOSE to Log.ASSERT.
     */
    private var debugLevel = UNKNOWN_LEVEL
    private val headerSent = AtomicBoolean(false)

    fun getChannel(context: Context): String {
        return if (AppInfoUtil.isLocalTest(context)) "local_test" else "osdk"
    }

    fun isDebugMode(context: Context): Boolean {
        // Any cached level of zero or above counts as debug, so ERROR_LEVEL (-1) does not; a local
        // test build counts as debug whatever the level.
        return readDebugLevel(context) >= 0 || AppInfoUtil.isLocalTest(context)
    }

    // Level comes from the debug config or from a one-line debug file in the external files dir; cached after the first read.
    fun readDebugLevel(context: Context): Int {
        if (debugLevel != UNKNOWN_LEVEL) {
            return debugLevel
        }
        if (CommonCoreData.getInstance().getConfig().debugMode) {
            debugLevel = Log.VERBOSE
            return debugLevel
        }
        var inputStreamReader: InputStreamReader? = null
        var reader: BufferedReader? = null
        try {
            val file =
                File(context.getExternalFilesDir(null), "jaldalix_debug" + ExternalConfig.getInstance().commonConfig.debugFileSuffix)
            if (file.isFile && file.exists()) {
                inputStreamReader = InputStreamReader(FileInputStream(file))
                reader = BufferedReader(inputStreamReader)
                val level = reader.readLine()
                // An empty file gives a null line and non-numeric text fails to parse; both throw,
                // are caught below and end in ERROR_LEVEL.
                val levelInt = Integer.parseInt(level)
                // Only Android log priorities are kept, e.g. a file holding "3" caches 3, while
                // "9" falls through to ERROR_LEVEL.
                if (levelInt >= Log.VERBOSE && levelInt <= Log.ASSERT) {
                    debugLevel = levelInt
                    return debugLevel
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            IOUtils.close(inputStreamReader)
            IOUtils.close(reader)
        }
        // A missing file or any failure is cached too, so the file is not read again.
        debugLevel = ERROR_LEVEL
        return debugLevel
    }

    fun reportDidToHeader() {
        if (headerSent.get()) {
            return
        }
        val appLog = AppLog.getInstance("YOUR_APM_APP_ID")
        val did = appLog?.getDid()
        // With no device ID yet, headerSent stays false and a later call tries again.
        if (StringUtil.isNullOrEmpty(did)) {
            return
        }
        val map = HashMap<String, Any>()
        map.put(DID_HEADER_KEY, did!!)
        val appLogService = ServiceManager.getService(IAppLogService::class.java)
        appLogService?.setHeaderInfo(map)
        headerSent.set(true)
    }

    fun getDid(): String {
        val appLog = AppLog.getInstance("YOUR_APM_APP_ID")
        val did = appLog?.getDid()
        return did ?: ""
    }
}
