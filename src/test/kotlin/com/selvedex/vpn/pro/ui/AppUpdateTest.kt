/*
 * Tests the in-app update flow. A config from BackendServer that announces a newer version makes
 * HomeActivity show an update dialog. Tapping the dialog starts a download worker, which reports
 * progress, failure or success through the dialog's texts and toasts. A success broadcast or a
 * missing-permission broadcast then leads to an installer intent. setUp resets the WorkManager,
 * androidx.startup and FileProvider statics before each test, so that each test initializes them
 * from nothing.
 */
package com.selvedex.vpn.pro.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import backend.BackendServer
import com.obrovan.model.ConfigData
import com.obrovan.net.NetUtils
import com.obrovan.service.DownloadEvent
import com.obrovan.utils.BaseParam
import com.obrovan.utils.GFileUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.UpdateStateManager
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.Reply
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.waitUntil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private lateinit var backend: BackendServer
    private val app get() = getBaseApplication()

    @Before
    fun setUp() {
        backend = startBackend()
        // Plays the system's part at process start: the manifest's androidx.startup provider
        // initializes WorkManager (Robolectric creates no manifest providers). Library statics
        // outlive a test, so they start afresh as in a new process.
        WorkManagerImpl.setDelegate(null)
        // Clearing AppInitializer's instance lets the InitializationProvider below run the
        // initializers again for this test.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Creating the provider runs its onCreate, which initializes WorkManager again after
        // setDelegate(null) removed the earlier instance.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
    }

    @After
    fun tearDown() = backend.stop()

    /** Home with a config whose version is newer than 1.0.85: the update prompt is the activity's dialog. */
    private fun homeWithUpdatePrompt(): HomeActivity {
        // 1.0.90 is newer than the 1.0.85 named above, so the stored config calls for the update
        // prompt.
        backend.setAndroidVersion("1.0.90")
        login("vip@example.com", "VipPass123")
        // The fetched config is stored as CONFIG_DATA before launchAt, so it is already present
        // when the home screen starts.
        app.netDataStorage.encode("CONFIG_DATA", Reply<ConfigData>().also { NetUtils.getConfig(BaseParam(), it) }.await().data)
        return launchAt(R.id.homeFragment).also { assertTrue(it.updateDialog!!.isShowing) }
    }

    private fun HomeActivity.dialogText(id: Int) = updateDialog!!.findViewById<TextView>(id).text.toString()

    @Test
    fun downloadShowsProgressThenTheDownloadedApkInstalls() {
        val activity = homeWithUpdatePrompt()
        // Tapping the dialog's top background view starts the download.
        activity.updateDialog!!.findViewById<View>(R.id.top_background_view).performClick()
        // The worker downloads the stand-in's bytes, reporting progress into the dialog title; they
        // are no APK of this app, so the worker rejects them.
        waitUntil { ShadowToast.getTextOfLatestToast() == "下载的文件无效，请重试" }
        // The text keeps the last progress value after the rejection, so it can still be checked
        // after the toast has been seen.
        waitUntil { activity.dialogText(R.id.cant_update_txt) == "下载中... 100%" }
        // The worker creates the notification channel with the id "download".
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel("download"))

        // A valid APK makes the worker report success: the button becomes the installer.
        val apk = File(GFileUtils.getDownloadFile(app), "update.apk").apply { writeBytes(ByteArray(8)) }
        // Sends the success broadcast with FilePath directly. The title changing to the install
        // text shows that the dialog accepted the path, and the next tap must start the installer.
        RyzenUtils.sendLocalBroadcast(app, Intent("DOWNLOAD_SUCCESS").putExtra("FilePath", apk.absolutePath))
        waitUntil { activity.dialogText(R.id.tvTitle) == "安装更新" }
        activity.updateDialog!!.findViewById<View>(R.id.btnUpdate).performClick()
        assertInstallerStarted(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutInstallPermissionTheSettingsOpenAndTheApkInstallsOnReturn() {
        val activity = homeWithUpdatePrompt()
        val apk = File(GFileUtils.getDownloadFile(app), "update.apk").apply { writeBytes(ByteArray(8)) }
        RyzenUtils.sendLocalBroadcast(app, Intent("NO_INSTALL_PERMISSION").putExtra("FilePath", apk.absolutePath))
        // The missing-permission broadcast makes the activity open the unknown-sources settings
        // for a result, and the test expects request code 10086.
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10086, settings.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.action)
        // UpdateStateManager keeps the APK path during the trip to settings, so the install can
        // resume when the activity gets its result.
        assertEquals(apk.absolutePath, UpdateStateManager.getDownloadedApk())

        // The user grants the permission; the settings screen returns no result of its own.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The result is RESULT_CANCELED, yet the installer starts. This shows that the return is
        // judged by the install permission and not by the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertInstallerStarted(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun serverDownFailsTheDownload() {
        val activity = homeWithUpdatePrompt()
        // The backend stops after the dialog is already showing, so only the download request
        // fails. The title changes to the retry text and the toast carries the worker's error.
        backend.stop()
        activity.updateDialog!!.findViewById<View>(R.id.top_background_view).performClick()
        waitUntil { activity.dialogText(R.id.tvTitle) == "下载失败，重试" }
        assertEquals("下载失败: download error: invalid response", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCollectorThatStopsAtTheFirstProgressEndsTheDownload() {
        val path = File(GFileUtils.getDownloadFile(app), "first.apk").absolutePath
        // first() cancels the download flow after its first event. The call runs on
        // Dispatchers.IO, away from the main looper that waitUntil drives elsewhere.
        val first = runBlocking(Dispatchers.IO) {
            NetUtils.downloadFile(backend.baseUrl() + "/download/app-release.apk", path).first()
        }
        assertTrue(first is DownloadEvent.Progress)
        // Cancelling after the first progress event must leave no partial .tmp file behind.
        assertFalse(File("$path.tmp").exists())
    }

    /**
     * An installer intent here is ACTION_VIEW with the APK MIME type and a content URI, not a file
     * path.
     */
    private fun assertInstallerStarted(intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("content", intent.data!!.scheme)
    }
}
