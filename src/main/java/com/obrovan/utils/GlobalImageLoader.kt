package com.obrovan.utils

import android.content.Context
import coil.ImageLoader

/**
 * One image loader for the whole process (flags in the server lists and on home).
 */
object GlobalImageLoader {
    @Volatile
    private var imageLoader: ImageLoader? = null

    fun getInstance(context: Context): ImageLoader =
        imageLoader ?: synchronized(this) {
            imageLoader ?: ImageLoader.Builder(context.applicationContext).build().also { imageLoader = it }
        }

    fun clearCache() {
        imageLoader?.memoryCache?.clear()
    }

    fun shutdown() {
        imageLoader?.shutdown()
        imageLoader = null
    }
}
