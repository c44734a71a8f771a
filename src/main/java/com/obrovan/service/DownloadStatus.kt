package com.obrovan.service

import java.net.URI

/**
 * Each download reports zero or more DownloadProgress updates, then ends with one DownloadSuccess
 * or DownloadError.
 */
sealed class DownloadStatus {

    class DownloadSuccess(val uri: URI): DownloadStatus()
    class DownloadProgress(val currentLength: Long, val length: Long, val progress: Int): DownloadStatus()
    class DownloadError(val t: Throwable): DownloadStatus()
}
