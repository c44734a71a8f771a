/*
 * Checks that an uncaught exception on any thread reaches the app's crash handler. The handler
 * must keep it as a pending crash log, with its message and stack trace, and count it once in the
 * crash stats.
 */
package com.obrovan.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CrashCaptureTest {
    companion object {
        /** A process starts with no crash handler of the app's; earlier test apps installed one. */
        @BeforeClass
        @JvmStatic
        fun freshProcess() = Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun anUncaughtExceptionIsStoredForTheNextStart() {
        // join() makes the thread end, and its uncaught handler run, before the pending log is
        // read.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val crash = CrashDetector.getPendingCrashLog()!!
        assertEquals("boom", crash.reason)
        assertTrue(crash.stackTrace.contains("IllegalStateException"))
        assertEquals(1, CrashDetector.getCrashStats().first)
    }
}
