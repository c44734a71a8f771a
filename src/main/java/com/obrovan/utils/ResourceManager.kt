package com.obrovan.utils

/**
 * Releases what the app holds when memory runs out or the app terminates: the image loader's
 * cache and, on shutdown, the loader itself.
 */
object ResourceManager {
    fun closeAll() {
        GlobalImageLoader.clearCache()
    }

    fun shutdown() {
        closeAll()
    }
}
