package com.obrovan.service

import android.util.Log
import android.webkit.MimeTypeMap
import com.obrovan.net.NetConfigUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * execute() blocks, so collect this flow on a dispatcher that allows blocking I/O.
 */
fun download(url: String, destPath: String): Flow<DownloadEvent> = flow {

    var response: Response<ResponseBody>? = null
    val service = NetConfigUtils.INSTANCE.createDownloadService()


    // Request exceptions are swallowed here. A null response then emits Error below.
    try {
        response = service.downloadFile(url).execute()

    } catch (e: Exception) {
        e.printStackTrace()
    }
    val responseBody = response?.body()
    if (response == null || !response.isSuccessful || responseBody == null) {
        emit(DownloadEvent.Error(RuntimeException("download error: invalid response")))
        return@flow
    }

    val totalBytes = responseBody.contentLength()

    val mimeType = responseBody.contentType().toString()
    var correctedPath = destPath
    // Paths ending in .apk are kept as given. Otherwise the MIME type adds an extension, e.g.
    // "image/png" adds ".png".
    if (!correctedPath.endsWith(".apk", ignoreCase = true)) {
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        if (ext != null) {
            correctedPath = "$correctedPath.$ext"
        }
    }
    val destFile = File(correctedPath)
    // Writing to a .tmp sibling means destFile appears only once the write is complete.
    val tempFile = File("${destFile.absolutePath}.tmp")
    try {
        responseBody.byteStream().use { input ->
            FileOutputStream(tempFile).use { output ->
                BufferedInputStream(input).use { bufferedInput ->
                    val buffer = ByteArray(8 * 1024)
                    var read: Int
                    var progress = 0L
                    while (bufferedInput.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                        progress += read

                        // Emitted once per chunk read, so values can repeat. Example: 8192 of
                        // 32768 bytes gives 25; an unknown length (-1) gives 0.
                        emit(DownloadEvent.Progress(if (totalBytes > 0) ((progress.toFloat() / totalBytes) * 100).toInt() else 0))
                    }
                    output.flush()
                }
            }
        }
        responseBody.close()
        // Rename only after the file has been fully written
        tempFile.renameTo(destFile)

        emit(DownloadEvent.Success(destFile.absolutePath))
    } catch (err: Exception) {
        // A close failure is only logged, so Error is still emitted.
        try {
            responseBody.close()
        } catch (e: Exception) {
            Log.w("DownloadStatus", "Failed to close response body: ${e.message}")
        }
        // Clean up the temporary file when the download fails
        if (tempFile.exists()) tempFile.delete()
        // Only a failed read or write is a download error; what the collector throws (its
        // cancellation included) goes on up.
        if (err !is IOException) throw err
        emit(DownloadEvent.Error(err))
    }

}
