package com.obrovan.utils

import android.content.Context
import android.os.Environment
import java.io.File

object GFileUtils {
    /**
     * The folder the update APK is downloaded to.
     */
    fun getDownloadFile(context: Context): File? {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "download")
        return if (dir.exists() || dir.mkdirs()) dir else null
    }
}
