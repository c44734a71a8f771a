package unnamed

import com.tencent.mmkv.MMKV

/**
 * A getter, so each read asks MMKV again rather than holding a reference.
 */
object MmkvHolder {
    /** The default store. */
    val instance: MMKV?
        get() = MMKV.defaultMMKV()
}
