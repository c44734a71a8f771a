package unnamed

import com.tencent.mmkv.MMKV

/**
 * Measured latency per server name, in milliseconds.
 */
object ServerDelayStorage {
    /**
     * Multi-process mode, so processes opening this same store share the delays.
     */
    private val storage: MMKV by lazy { MMKV.mmkvWithID("server_delay", MMKV.MULTI_PROCESS_MODE) }

    fun saveDelay(serverName: String, delayMs: Long) {
        storage.encode(serverName, delayMs)
    }
}
