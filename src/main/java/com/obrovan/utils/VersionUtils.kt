package com.obrovan.utils

/**
 * Dotted version numbers such as "1.0.85".
 */
object VersionUtils {
    private val VERSION = Regex("\\d+(\\.\\d+)*")

    fun isValidVersion(version: String?): Boolean = version != null && VERSION.matches(version.trim())

    /**
     * -1 when a is older than b, 1 when newer, 0 when equal; missing parts count as 0 (1.0 == 1.0.0).
     */
    fun compareVersions(a: String, b: String): Int {
        val left = a.trim().split(".").map { it.toInt() }
        val right = b.trim().split(".").map { it.toInt() }
        for (i in 0 until maxOf(left.size, right.size)) {
            val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
            if (diff != 0) return if (diff < 0) -1 else 1
        }
        return 0
    }
}
