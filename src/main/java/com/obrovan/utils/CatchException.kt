package com.obrovan.utils

import android.content.Context

/**
 * The app's crash capture: installs CrashDetector as the default uncaught-exception handler,
 * which stores the crash and then hands it on to the previous handler.
 */
class CatchException private constructor() {

    companion object {
        private val instance = CatchException()

        @JvmStatic
        fun getInstance(): CatchException = instance
    }

    fun init(context: Context) {
        CrashDetector.initialize(context)
    }
}
