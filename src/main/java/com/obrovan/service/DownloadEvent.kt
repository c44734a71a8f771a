package com.obrovan.service

/**
 * What a download reports: progress in percent, the saved file, or the failure.
 */
sealed class DownloadEvent {
    data class Progress(val progress: Int) : DownloadEvent()
    data class Success(val path: String) : DownloadEvent()
    data class Error(val throwable: Throwable?) : DownloadEvent()
}
