/*
 * Installs itself as the process-wide uncaught exception handler. When a thread dies, it stores
 * the throwable's message, stack trace, thread name and the current connecting flag as JSON in a
 * multi-process MMKV store, raises a crash count and last-crash time, then passes the throwable to
 * the handler that was installed before. initialize must run first, because every other method
 * reads the lateinit crashStorage. If it has not run, that access throws, and each method's catch
 * logs it and returns a default. Other code can later read, check or clear the single pending
 * record, and read or reset the count and time.
 */
package com.obrovan.utils

import android.content.Context
import android.util.Log
import com.tencent.mmkv.MMKV
import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONObject

/**
 * 全局崩溃检测器
 *
 * 功能：
 * 1. 监听应用未捕获异常
 * 2. 记录崩溃原因和堆栈信息
 * 3. 保存崩溃状态到MMKV
 * 4. 提供查询接口供其他模块检查
 */
object CrashDetector : Thread.UncaughtExceptionHandler {

    private const val TAG = "CrashDetector"
    private const val MMKV_ID = "crash_detector"

    // MMKV存储key
    private const val KEY_CRASH_INFO = "pending_crash_info"
    /**
     * The count and time live under their own keys, so clearing the pending record leaves these
     * stats in place.
     */
    private const val KEY_CRASH_COUNT = "crash_count"
    private const val KEY_LAST_CRASH_TIME = "last_crash_time"

    // 原始异常处理器
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    // MMKV实例
    private lateinit var crashStorage: MMKV

    // 标记是否正在建立连接
    @Volatile
    private var isConnecting = false

    /**
     * 崩溃信息数据类
     */
    data class CrashInfo(
        val timestamp: Long,
        val reason: String,
        val stackTrace: String,
        val wasConnecting: Boolean
    )

    /**
     * 初始化崩溃检测器
     */
    fun initialize(context: Context) {
        try {
            // MULTI_PROCESS_MODE lets other processes of the app open the same store under this
            // ID.
            crashStorage = MMKV.mmkvWithID(MMKV_ID, MMKV.MULTI_PROCESS_MODE)

            // 保存原始异常处理器
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

            // 设置新的异常处理器
            Thread.setDefaultUncaughtExceptionHandler(this)

        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize CrashDetector", e)
        }
    }

    /**
     * 设置连接状态标记
     */
    fun setConnectingStatus(isConnecting: Boolean) {
        this.isConnecting = isConnecting
    }

    /**
     * 捕获未捕获异常
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            // 记录崩溃信息到日志
            Log.e(TAG, "Uncaught exception detected", throwable)

            // 获取堆栈信息
            val stringWriter = StringWriter()
            val printWriter = PrintWriter(stringWriter)
            // The full trace, including causes, is rendered into the StringWriter so it can be
            // stored as one string.
            throwable.printStackTrace(printWriter)
            val stackTrace = stringWriter.toString()

            // 构建崩溃信息JSON
            val crashInfo = JSONObject().apply {
                put("timestamp", System.currentTimeMillis())
                // A throwable with a null message is recorded as "Unknown".
                put("reason", throwable.message ?: "Unknown")
                put("stackTrace", stackTrace)
                // Reads the flag set by setConnectingStatus; the field is volatile, so a value
                // written on another thread is seen here.
                put("wasConnecting", isConnecting)
                // The thread name is stored, but getPendingCrashLog does not read it back.
                put("thread", thread.name)
            }

            // 保存崩溃信息到MMKV
            crashStorage.encode(KEY_CRASH_INFO, crashInfo.toString())

            // 增加崩溃计数
            val crashCount = crashStorage.decodeInt(KEY_CRASH_COUNT, 0) + 1
            crashStorage.encode(KEY_CRASH_COUNT, crashCount)
            crashStorage.encode(KEY_LAST_CRASH_TIME, System.currentTimeMillis())

            Log.e(TAG, "Crash info saved, total crashes: $crashCount")

        } catch (e: Exception) {
            // A failure while saving is only logged, so the previous handler below still runs.
            Log.e(TAG, "Failed to save crash info", e)
        }

        // 调用原始异常处理器
        defaultHandler?.uncaughtException(thread, throwable)
    }

    /**
     * 获取待处理的崩溃日志
     */
    fun getPendingCrashLog(): CrashInfo? {
        return try {
            val crashInfoJson = crashStorage.decodeString(KEY_CRASH_INFO)
            // The early return leaves the function directly with null when no record is stored.
            if (crashInfoJson == null) {
                return null
            }

            // Malformed JSON or a missing field throws a JSONException, which the catch turns into
            // null.
            val json = JSONObject(crashInfoJson)
            CrashInfo(
                timestamp = json.getLong("timestamp"),
                reason = json.getString("reason"),
                stackTrace = json.getString("stackTrace"),
                wasConnecting = json.getBoolean("wasConnecting")
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get pending crash log", e)
            null
        }
    }

    /**
     * 清除待处理的崩溃日志
     */
    fun clearPendingCrashLog() {
        try {
            // Only the pending record is removed; the count and last-crash time are kept.
            crashStorage.removeValueForKey(KEY_CRASH_INFO)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to clear pending crash log", e)
        }
    }

    /**
     * 检查是否有待处理的崩溃日志
     */
    fun hasPendingCrashLog(): Boolean {
        return try {
            crashStorage.containsKey(KEY_CRASH_INFO)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check pending crash log", e)
            false
        }
    }

    /**
     * 获取崩溃统计信息
     */
    fun getCrashStats(): Pair<Int, Long> {
        return try {
            val count = crashStorage.decodeInt(KEY_CRASH_COUNT, 0)
            val lastTime = crashStorage.decodeLong(KEY_LAST_CRASH_TIME, 0L)
            Pair(count, lastTime)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get crash stats", e)
            // On failure, this result looks the same as having no recorded crashes.
            Pair(0, 0L)
        }
    }

    /**
     * 重置崩溃统计
     */
    fun resetCrashStats() {
        try {
            crashStorage.removeValueForKey(KEY_CRASH_COUNT)
            crashStorage.removeValueForKey(KEY_LAST_CRASH_TIME)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to reset crash stats", e)
        }
    }
}
