/*
 * Downloads the GeoIP and GeoSite routing data files into a temporary folder under the user asset
 * path, then moves them into place and records when that happened. updateGeoFiles drives the whole
 * flow on the IO dispatcher. It calls downloadFile once per file, in order, and maps each file's
 * 0–100 progress onto one half of a combined 0–100 range. Existing files are renamed to .bak
 * before the new ones are copied over. The success time is stored in shared preferences, and
 * getLastUpdateTime reads it back.
 */
package com.belvetec.ang.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GeoFileManager {
    private const val TAG = "GeoFileManager"
    private const val GEOIP_URL = "https://github.com/Loyalsoldier/v2ray-rules-dat/releases/latest/download/geoip.dat"
    private const val GEOSITE_URL = "https://github.com/Loyalsoldier/v2ray-rules-dat/releases/latest/download/geosite.dat"
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private const val TIMEOUT = 30000 // 30 seconds

    /**
     * Outcome of updateGeoFiles; message is readable text describing success or the step that
     * failed.
     */
    data class UpdateResult(
        val success: Boolean,
        val message: String
    )

    // Get the path for custom Geo files in the app's private directory
    fun getCustomGeoFilePath(context: Context, fileName: String): String? {
        val file = File(context.filesDir, fileName)
        /**
         * Only the app's private files directory is checked; null means no custom file exists
         * there.
         */
        return if (file.exists()) file.absolutePath else null
    }

    // Download a file from a URL
    private suspend fun downloadFile(
        url: String,
        outputFile: File,
        onProgress: suspend (Int) -> Unit = {}
    ): Boolean {
        var connection: HttpURLConnection? = null
        try {
            val urlObj = URL(url)
            connection = urlObj.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = TIMEOUT
                readTimeout = TIMEOUT
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "Mozilla/5.0")
            }

            // Reading responseCode sends the request and waits for the status line.
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // HttpURLConnection does not follow redirects that switch protocol, so 301, 302
                // and 303 that reach here are followed by a recursive call to the Location URL
                // with the same output file and callback.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER
                ) {
                    // Handle redirect
                    val newUrl = connection.getHeaderField("Location")
                    connection.disconnect()
                    return downloadFile(newUrl!!, outputFile, onProgress)
                }
                Log.e(TAG, "HTTP response code: $responseCode")
                return false
            }

            // contentLength is -1 when the server sends no length, in which case no progress is
            // reported at all.
            val fileSize = connection.contentLength
            var downloaded = 0L
            var lastProgress = -1
            var lastUpdateTime = 0L

            connection.inputStream.use { input ->
                FileOutputStream(outputFile).use { output ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloaded += bytesRead

                        if (fileSize > 0) {
                            // Long arithmetic keeps downloaded * 100 from overflowing; for
                            // example, 2,500,000 of 5,000,000 bytes gives 50.
                            val progress = (downloaded * 100 / fileSize).toInt()
                            val currentTime = System.currentTimeMillis()

                            // Report only when the percentage changed and at least 500ms passed, to avoid too many UI updates
                            if (progress != lastProgress && (currentTime - lastUpdateTime) >= 500) {
                                onProgress(progress)
                                lastProgress = progress
                                lastUpdateTime = currentTime
                            }
                        }
                    }

                    // Ensure 100% is reported if we know the file size
                    if (fileSize > 0 && lastProgress < 100) {
                        // Needed because the 500ms throttle can swallow the final 100.
                        onProgress(100)
                    }
                }
            }
            return true
        } catch (e: Exception) {
            // Any failure, including a timeout, returns false; a partly written output file may
            // remain until the caller deletes it.
            Log.e(TAG, "Download error: ${e.message}", e)
            return false
        } finally {
            connection?.disconnect()
        }
    }

    // Update all Geo files
    suspend fun updateGeoFiles(
        context: Context,
        onProgress: suspend (Int) -> Unit = {}
    ): UpdateResult = withContext(Dispatchers.IO) {
        try {
            val assetDir = Utils.userAssetPath(context)
            // A null or blank path ends the update before any network work.
            if (assetDir.isNullOrBlank()) {
                return@withContext UpdateResult(false, "Failed to get asset path")
            }

            // Create directories if they don't exist
            val assetsDir = File(assetDir)
            if (!assetsDir.exists()) {
                assetsDir.mkdirs()
            }

            // Create a temporary directory for downloads
            val tempDir = File(assetsDir, "temp_geo")
            if (!tempDir.exists()) {
                tempDir.mkdirs()
            }

            val geoipTemp = File(tempDir, "geoip.dat")
            val geositeTemp = File(tempDir, "geosite.dat")

            // Download files with progress tracking
            onProgress(0)
            // Scaled into the first half of the range, so a reported 60 becomes 30.
            val geoipSuccess = downloadFile(GEOIP_URL, geoipTemp) { progress ->
                onProgress(progress / 2) // 0-50% for first file
            }

            if (!geoipSuccess) {
                // Removes any partial download so the next attempt starts clean.
                tempDir.deleteRecursively()
                return@withContext UpdateResult(false, "Failed to download GeoIP data")
            }

            onProgress(50)
            // Scaled into the second half of the range, so a reported 60 becomes 80.
            val geositeSuccess = downloadFile(GEOSITE_URL, geositeTemp) { progress ->
                onProgress(50 + (progress / 2)) // 50-100% for second file
            }

            if (!geositeSuccess) {
                tempDir.deleteRecursively()
                return@withContext UpdateResult(false, "Failed to download GeoSite data")
            }

            // Backup existing files
            val geoipFile = File(assetsDir, "geoip.dat")
            val geositeFile = File(assetsDir, "geosite.dat")

            // Previous data is kept beside the new file as .bak, replacing any earlier backup the
            // rename can overwrite.
            if (geoipFile.exists()) {
                geoipFile.renameTo(File(assetsDir, "geoip.dat.bak"))
            }
            if (geositeFile.exists()) {
                geositeFile.renameTo(File(assetsDir, "geosite.dat.bak"))
            }

            // Move new files to their destination
            geoipTemp.copyTo(geoipFile, overwrite = true)
            geositeTemp.copyTo(geositeFile, overwrite = true)

            // Clean up
            tempDir.deleteRecursively()

            // Update last check time
            val prefs = context.getSharedPreferences("geo_update", Context.MODE_PRIVATE)
            // Written only after both files have been copied, so the timestamp reflects a complete
            // update.
            prefs.edit().putLong("last_update", System.currentTimeMillis()).apply()

            UpdateResult(true, "Routing data updated successfully")
        } catch (e: Exception) {
            // Exceptions from directory creation, copying or preferences are turned into a failed
            // result carrying the exception message.
            Log.e(TAG, "Error updating Geo files", e)
            UpdateResult(false, "Update failed: ${e.message}")
        }
    }

    // Get the last update time
    fun getLastUpdateTime(context: Context): Long {
        val prefs = context.getSharedPreferences("geo_update", Context.MODE_PRIVATE)
        // Returns 0 when no update has ever succeeded.
        return prefs.getLong("last_update", 0L)
    }
}
