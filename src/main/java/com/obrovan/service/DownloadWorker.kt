/*
 * Runs as a WorkManager coroutine job that reads a JSON update description from its input data,
 * downloads the APK it names and hands the verified file to the installer. doWork checks and
 * parses the input, then on the IO dispatcher builds a file name and calls downloadUpdate.
 * downloadUpdate either reuses a valid existing file or shows a progress notification and calls
 * startDownload. startDownload collects NetUtils download events, updating the notification and
 * sending local broadcasts, and checks the finished file with isValidUpdateApk before
 * startInstall. Every failure path logs, usually shows a toast, and returns Result.failure.
 */
package com.obrovan.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.selvedex.vpn.pro.R
import com.obrovan.model.UpdateInfoData
import com.obrovan.net.NetUtils
import com.obrovan.utils.GFileUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.UpdateStateManager
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadWorker(private val context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    /**
     * Shared by showDownloadNotification and startDownload; all posts and cancels use
     * NOTIFICATION_ID, so each cancel removes the same progress notification.
     */
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Set only in showDownloadNotification; startDownload reads it on Progress events, so that
     * method must run first or the read throws.
     */
    private lateinit var mBuilder: Notification.Builder

    override suspend fun doWork(): Result {
        try {
            // The safe cast turns a missing or non-String value into null, which the blank check
            // below then rejects.
            val updateInfoJson =
                inputData.keyValueMap[UPDATE_INFO_KEY] as? String

            if (updateInfoJson.isNullOrBlank()) {
                Log.e("DownloadWorker", "Update info is empty")
                showMessage("下载信息无效")
                return Result.failure()
            }

            // A parse failure returns from doWork itself, not just from this try expression.
            val model = try {
                Gson().fromJson(updateInfoJson, UpdateInfoData::class.java)
            } catch (e: Exception) {
                Log.e("DownloadWorker", "Failed to parse update info: ${e.message}", e)
                showMessage("下载信息解析失败")
                return Result.failure()
            }

            val downloadUrl = model.download_url
            // Checking here is what makes the non-null assertion in downloadUpdate hold.
            if (downloadUrl.isNullOrBlank()) {
                Log.e("DownloadWorker", "Download URL is empty")
                showMessage("下载链接无效")
                return Result.failure()
            }

            // File and network work runs on the IO dispatcher, and downloadUpdate's Result becomes
            // the worker's result.
            return withContext(Dispatchers.IO) {
                // Example: app name X, soft_version 2.3.1 and time 1234 give X_v2.3.1_1234.apk. A
                // null or blank version gives X_vunknown_1234.apk, which the version regex in
                // startDownload will not match.
                val fileName: String =
                    context.resources.getString(R.string.app_name) +
                            "_v" + (model.soft_version?.takeIf { it.isNotBlank() } ?: "unknown") +
                            "_" + System.currentTimeMillis() + ".apk"
                downloadUpdate(model, fileName)
            }
        } catch (e: Exception) {
            Log.e("DownloadWorker", "Download work failed: ${e.message}", e)
            showMessage("下载失败: ${e.message}")
            return Result.failure()
        }
    }

    /**
     * 下载应用程序
     */
    private suspend fun downloadUpdate(updateInfo: UpdateInfoData, fileName:String): Result {
        return try {
            // If no download directory is available, the job fails without a toast.
            val downloadDir = GFileUtils.getDownloadFile(context) ?: return Result.failure()
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }
            val file = File(downloadDir, fileName)
            //若文件存在、则尝试判断安装包是否有效
            if (file.exists() && file.isFile() && (file.length() > 0)) {
                val isValid = isValidUpdateApk(file)

                if (isValid) {
                    showMessage("发现已下载的安装包，开始安装")
                    startInstall(file)
                    return Result.success()
                } else {
                    //APK无效，删除后重新下载
                    Log.w("DownloadWorker", "Existing file is invalid, deleting")
                    // The new download is then written to the same path.
                    file.delete()
                }
            }
            //开启下载文件的通知
            showDownloadNotification()
            //显示开始下载的信息
            showMessage("开始下载新版本...")
            //开始下载
            startDownload(file, updateInfo.download_url!!)
        } catch (e: Exception) {
            Log.e("DownloadWorker", "Download app failed: ${e.message}", e)
            // Removes the progress notification in case it was posted before the exception.
            notificationManager.cancel(NOTIFICATION_ID)
            Result.failure()
        }
    }

    /**
     * 注册下载进度的notification
     */
    private fun showDownloadNotification() {
        // On Android O and later a notification must belong to a channel, so the "download"
        // channel is created before the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "download"
            val channel = NotificationChannel(
                channelId,
                "Download",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                enableLights(true)
                enableVibration(false)
                // Clearing the sound keeps the frequent progress updates silent.
                setSound(null, null)
            }
            notificationManager.createNotificationChannel(channel)
            mBuilder = Notification.Builder(context, channelId)
        } else {
            mBuilder = Notification.Builder(context)
        }
        mBuilder.apply {
            setSmallIcon(R.drawable.ic_launcher)
            // This starting title is replaced by each Progress event.
            setContentTitle("Downloading new version 0/100")
            setProgress(100, 0, false)
        }
        notificationManager.notify(NOTIFICATION_ID, mBuilder.build())
    }

    /**
     * Toasts must be shown on the main thread, so this switches dispatchers and can be called from
     * IO code.
     */
    private suspend fun showMessage(message: String) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 开始下载
     */
    private suspend fun startDownload(file: File, downloadUrl: String): Result {
        // Stays failure if the flow ends without a Success event. Otherwise each terminal event
        // overwrites it, and the last one wins.
        var downloadResult: Result = Result.failure()

        var errorMessage = ""

        try {
            // collect suspends until the flow completes and handles events one at a time in
            // emission order.
            NetUtils.downloadFile(downloadUrl, file.absolutePath).collect { event ->
                when (event) {

                    is DownloadEvent.Progress -> {
                        // Used against a max of 100. Example: 42 gives a title ending "42%" and a
                        // bar at 42/100.
                        val progress = event.progress
                        // Receivers must listen for this exact action and read the "Progress"
                        // extra.
                        val progressIntent = Intent("DOWNLOAD_PROGRESS")
                        progressIntent.putExtra("Progress", progress)
                        RyzenUtils.sendLocalBroadcast(
                            context,
                            progressIntent
                        )
                        mBuilder.setContentTitle("正在下载新版本 ${progress}%")
                        mBuilder.setProgress(100, progress, false)
                        notificationManager.notify(NOTIFICATION_ID, mBuilder.build())
                    }

                    is DownloadEvent.Success -> {
                        // The progress notification is removed before verification, so it is gone
                        // whatever the outcome.
                        notificationManager.cancel(NOTIFICATION_ID)
                        // Checks the path reported by the downloader, not the file passed in.
                        val successfulFile = File(event.path)
                        val exists =
                            successfulFile.exists()
                        val length = successfulFile.length()

                        if (exists && length > 0) {

                            val isValid = isValidUpdateApk(successfulFile)

                            if (isValid) {
                                // 通知下载成功
                                val successIntent = Intent("DOWNLOAD_SUCCESS")
                                successIntent.putExtra("FilePath", successfulFile.absolutePath)
                                RyzenUtils.sendLocalBroadcast(
                                    context,
                                    successIntent
                                )

                                // 提取版本号并保存下载完成的 APK 信息
                                val fileName = successfulFile.name
                                // Example: X_v2.3.1_1234.apk yields 2.3.1. A name containing
                                // _vunknown_ does not match, so nothing is saved.
                                val versionMatch =
                                    Regex("_v([0-9.]+)_").find(fileName)
                                val versionName = versionMatch?.groupValues?.get(1) ?: "unknown"

                                if (versionName != "unknown") {
                                    UpdateStateManager.saveDownloadedApk(
                                        versionName,
                                        successfulFile.absolutePath
                                    )
                                }

                                showMessage("下载完成，开始安装...")
                                // startInstall catches its own exceptions, so once the APK is
                                // verified the result is success whether or not installation
                                // started.
                                startInstall(successfulFile)
                                downloadResult = Result.success()
                            } else {
                                Log.e("DownloadWorker", "Downloaded file is not a valid APK")
                                showMessage("下载的文件无效，请重试")
                                // Deleting the rejected file means a later run cannot pick it up
                                // as an existing download.
                                successfulFile.delete()
                                downloadResult = Result.failure()
                            }
                        } else {
                            Log.e("DownloadWorker", "Downloaded file is empty or missing")
                            showMessage("下载文件损坏，请重试")
                            downloadResult = Result.failure()
                        }
                    }

                    is DownloadEvent.Error -> {
                        // 下载失败
                        errorMessage = event.throwable?.message ?: "网络连接失败"
                        Log.e(
                            "DownloadWorker",
                            "Download failed: $errorMessage",
                            event.throwable
                        )
                        showMessage("下载失败: $errorMessage")
                        RyzenUtils.sendLocalBroadcast(context, Intent("DOWNLOAD_FAIL"))
                        downloadResult = Result.failure()
                        notificationManager.cancel(NOTIFICATION_ID)
                    }
                }
            }
        } catch (e: Exception) {
            // Catches exceptions thrown by the flow itself or by the event handling above.
            Log.e("DownloadWorker", "Download collection failed: ${e.message}", e)
            showMessage("下载过程异常: ${e.message}")
            downloadResult = Result.failure()
            notificationManager.cancel(NOTIFICATION_ID)
        }
        return downloadResult
    }

    /**
     * 校验安装包与当前应用的包名和签名证书一致
     */
    private fun isValidUpdateApk(apkFile: File): Boolean {
        // Any exception, such as an unparseable archive or a missing installed package, counts as
        // invalid.
        return try {
            val pm = context.packageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val archive = pm.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    PackageManager.GET_SIGNING_CERTIFICATES
                ) ?: return false
                // The archive must have the same package name as this app before signers are
                // compared.
                if (archive.packageName != context.packageName) return false
                val installed = pm.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                // Single-signer APKs use signingCertificateHistory, which includes earlier
                // certificates from key rotation. An update signed with a rotated key still
                // contains the installed certificate.
                val archiveSigners = archive.signingInfo?.let {
                    if (it.hasMultipleSigners()) it.apkContentsSigners else it.signingCertificateHistory
                }?.toSet() ?: return false
                val installedSigners =
                    installed.signingInfo?.apkContentsSigners?.toSet() ?: return false
                // containsAll on an empty set is always true, so an empty installed set is
                // rejected first. Every installed signer must appear in the archive's set.
                installedSigners.isNotEmpty() && archiveSigners.containsAll(installedSigners)
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(
                    apkFile.absolutePath,
                    PackageManager.GET_SIGNATURES
                ) ?: return false
                if (archive.packageName != context.packageName) return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                )
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures?.toSet() ?: return false
                @Suppress("DEPRECATION")
                val installedSigners = installed.signatures?.toSet() ?: return false
                // Before Android P there is no rotation history, so the two signature sets must be
                // exactly equal.
                installedSigners.isNotEmpty() && archiveSigners == installedSigners
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 开始安装
     */
    private suspend fun startInstall(apkFile: File) {
        try {
            val absoluteFilePath = apkFile.absolutePath

            // From Android O the user must allow this app to install packages. Before O this check
            // is skipped and installation is attempted directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                //没有安装权限，通知界面请求权限
                Log.w("DownloadWorker", "No install permission, requesting permission")
                showMessage("正在请求安装权限...")

                // The broadcast carries the APK path in "FilePath" so the receiver can install it
                // once permission is granted.
                val intent = Intent("NO_INSTALL_PERMISSION")
                intent.putExtra("FilePath", absoluteFilePath)
                RyzenUtils.sendLocalBroadcast(context, intent)

                // Stores the path through UpdateStateManager so the pending install is recorded
                // outside this worker.
                UpdateStateManager.savePendingInstallApk(absoluteFilePath)
            } else {
                RyzenUtils.installApk(context, apkFile)
            }
        } catch (e: Exception) {
            Log.e("DownloadWorker", "Install failed: ${e.message}", e)
        }
    }

    companion object {
        private const val NOTIFICATION_ID = 10011
        /**
         * Must match the input-data key used when this work is enqueued, or doWork sees no update
         * info.
         */
        private const val UPDATE_INFO_KEY = "UpdateInfoData"
    }
}
