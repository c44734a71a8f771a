package com.obrovan.service

import android.webkit.MimeTypeMap
import com.obrovan.net.NetConfigUtils
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

suspend fun downloadStatus(url: String, filePath: String): Flow<DownloadStatus> {
    return flow {
        // A failed request is turned into a null response and reported below as a DownloadError
        // rather than thrown.
        val response = try {
            NetConfigUtils.SERVICE.downloadFile(url).execute()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val body = response?.body()
        if (body == null) {
            emit(DownloadStatus.DownloadError(RuntimeException("download error")))
            return@flow
        }
        val length = body.contentLength()
        val input = body.byteStream()
        // The extension comes from the response MIME type, so the caller passes the path without
        // one; a type with no known extension adds none.
        val file = File(
            "$filePath${
                MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(body.contentType().toString())
                    ?.let { ".$it" } ?: ""
            }"
        )
        // Data is written to a temporary file first and renamed once complete
        val fileTmp = File("${file.absolutePath}.tmp")
        var fos: FileOutputStream? = null
        var bis: BufferedInputStream? = null
        try {
            fos = FileOutputStream(fileTmp)
            val byteArray = ByteArray(8 * 1024)
            bis = input.buffered()
            var currentTransferredTotal = 0
            while (true) {
                val len = bis.read(byteArray)
                if (len == -1) {
                    break
                }
                fos.write(byteArray, 0, len)
                currentTransferredTotal += len
                emit(
                    DownloadStatus.DownloadProgress(
                        currentTransferredTotal.toLong(),
                        length,
                        if (length > 0) ((currentTransferredTotal / length.toFloat()) * 100).toInt() else 0
                    )
                )
            }
            // The final file appears only after every byte was written, so a partial download
            // never carries the real name.
            fileTmp.renameTo(file)
            emit(DownloadStatus.DownloadSuccess(file.toURI()))
        } catch (e: Exception) {
            // The partial file goes; only a failed read or write is a download error, and what
            // the collector throws (its cancellation included) goes on up.
            fileTmp.delete()
            if (e !is IOException) throw e
            emit(DownloadStatus.DownloadError(e))
        } finally {
            bis?.close()
            fos?.close()
            input.close()
        }
    }.flowOn(Dispatchers.IO)
}
