package com.obrovan.utils

import com.tencent.mmkv.MMKV

/**
 * What the update flow must remember between screens and starts: when the prompt was dismissed,
 * the downloaded APK and whether an install waits for the install permission.
 */
object UpdateStateManager {
    private val storage: MMKV by lazy { MMKV.mmkvWithID("update_state", MMKV.MULTI_PROCESS_MODE) }

    fun markUpdateDismissed() {
        storage.encode("dismissed_at", System.currentTimeMillis())
    }

    fun saveDownloadedApk(version: String, path: String) {
        storage.encode("downloaded_version", version)
        storage.encode("downloaded_apk", path)
    }

    fun savePendingInstallApk(path: String) {
        storage.encode("pending_install_apk", path)
    }

    fun setWaitingForInstallPermission(waiting: Boolean) {
        storage.encode("waiting_install_permission", waiting)
    }

    fun getDownloadedApk(): String? = storage.decodeString("downloaded_apk")

    fun isWaitingForInstallPermission(): Boolean = storage.decodeBool("waiting_install_permission")
}
