package com.obrovan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.util.UUID

object DeviceUtils {

    /**
     * The device id sent as "did" and "deviceId": made once (ANDROID_ID, else a random UUID) and
     * kept in the settings store, so it stays the same across starts.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getUniqueId(context: Context?): String {
        val app = getBaseApplication()
        val cached = app.getCacheDeviceId()
        if (!cached.isNullOrEmpty()) return cached
        val androidId = Settings.Secure.getString((context ?: app).contentResolver, Settings.Secure.ANDROID_ID)
        val id = if (androidId.isNullOrEmpty()) UUID.randomUUID().toString().replace("-", "") else androidId
        app.saveDeviceId(id)
        return id
    }

    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getManufacture(): String = Build.MANUFACTURER ?: ""

    @JvmStatic
    fun getModel(): String = Build.MODEL ?: ""
}
