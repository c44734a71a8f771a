/*
 * Drives HomeActivity's startup under Robolectric: the terms dialog, reaching home through the
 * backup page, the network-error popup when nothing answers, and a splash left while its domain
 * check is waiting. Settings are written to settingsStorage before start() builds the activity, so
 * they are already in place when setup() runs its lifecycle. setUp resets the splash's startup
 * flow and shuts down domain polling, because both are process-wide and would otherwise carry over
 * between tests. A test starts the backend only if it needs one, and tearDown stops it only when
 * it was set.
 */
package com.selvedex.vpn.pro.ui

import android.content.Intent
import android.widget.TextView
import backend.BackendServer
import com.obrovan.model.ConfigData
import com.obrovan.net.DomainPollingManager
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.CrashDetector
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.Reply
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.fragments.onboarding.LowSplashFragment
import com.selvedex.vpn.pro.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Nullable because only some tests start a backend, and tearDown stops it only when it is set.
     */
    private var backend: BackendServer? = null
    private val app get() = getBaseApplication()

    @Before
    fun setUp() {
        // Both calls clear state that lives beyond one test in the shared process.
        LowSplashFragment.resetStartupFlow()
        DomainPollingManager.shutdown()
    }

    @After
    fun tearDown() {
        backend?.stop()
    }

    /** The backend stand-in, reached only through the backup page the app's setting names. */
    private fun backendBehindBackupPage() {
        backend = startBackend()
        // The backup page is the backend's base URL plus /backup, and the first test expects the
        // config's domains to equal the bare base URL.
        app.settingsStorage.encode("BACKUP_PAGE_URL", backend!!.baseUrl() + "/backup")
    }

    /**
     * setup() takes the activity through create, start and resume, and get() returns it; the
     * dialogs it shows are read through ShadowDialog.
     */
    private fun start(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    /**
     * Polls for up to 30 000 ms until homeFragment is the current destination.
     */
    private fun HomeActivity.awaitHome() = waitUntil(30_000) { navController.currentDestination?.id == R.id.homeFragment }

    @Test
    fun firstRunAgreesTheTermsThenReachesHomeThroughTheBackupPage() {
        backendBehindBackupPage()
        val activity = start()
        // This is read right after setup(), so the terms dialog must already be showing by then.
        val terms = ShadowDialog.getLatestDialog()
        assertTrue(terms.isShowing)
        // On this dialog top_background_view is the agree action, since the test then expects
        // AGREE_ONE_KEY_PROTOCOL to be stored as true.
        terms.findViewById<android.view.View>(R.id.top_background_view).performClick()

        activity.awaitHome()
        assertTrue(app.settingsStorage.decodeBool("AGREE_ONE_KEY_PROTOCOL"))
        assertEquals(backend!!.baseUrl(), app.getConfigData()!!.domains)
        assertTrue(app.getToken().isNotEmpty())
        assertTrue(app.settingsStorage.decodeString("purchase_package_list")!!.contains("vpn_yearly"))
        // The server list is stored after the other values, so the test waits for it instead of
        // asserting it at once.
        waitUntil { app.settingsStorage.decodeString("server_list") != null }
        // Home: the auto node and the disconnected panel.
        assertEquals(activity.getString(R.string.ylj_auto_node_title), activity.findViewById<TextView>(R.id.nodeName).text)
        assertTrue(activity.findViewById<android.view.View>(R.id.disconnectedPanel).isShown)
        assertFalse(activity.findViewById<android.view.View>(R.id.connectedPanel).isShown)
    }

    @Test
    fun theTermsLinksOpenTheStoredPagesAndCloseFinishes() {
        backend = startBackend()
        // Reply is filled by NetUtils.getConfig, and await() blocks until the reply arrives; the
        // config is stored under CONFIG_DATA so the dialog's links can be compared with its URLs.
        val config = Reply<ConfigData>().also { NetUtils.getConfig(BaseParam(), it) }.await().data!!
        app.netDataStorage.encode("CONFIG_DATA", config)
        val activity = start()
        val terms = ShadowDialog.getLatestDialog()
        terms.findViewById<android.view.View>(R.id.title_text).performClick()
        assertEquals(config.privacyUrl, shadowOf(activity).nextStartedActivity.dataString)
        terms.findViewById<android.view.View>(R.id.update_description_txt).performClick()
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(config.termsUrl, opened.dataString)
        // icon_view closes the dialog and finishes the activity.
        terms.findViewById<android.view.View>(R.id.icon_view).performClick()
        assertTrue(activity.isFinishing)

        // Opened again in the same process, the splash asks for the terms again.
        start()
        // !== compares identity, so a new terms dialog must be showing rather than the old one.
        assertTrue(ShadowDialog.getLatestDialog() !== terms && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aSecondStartWithTheTermsAgreedGoesStraightHome() {
        backendBehindBackupPage()
        // With the agreement already stored, no dialog is clicked, and a non-empty access token
        // shows that login happened on the way home.
        app.settingsStorage.encode("AGREE_ONE_KEY_PROTOCOL", true)
        val activity = start()
        activity.awaitHome()
        assertTrue(app.getLoginData()!!.accessToken.isNotEmpty())
    }

    @Test
    fun withNoBackendTheNetworkErrorPopupShows() {
        app.settingsStorage.encode("AGREE_ONE_KEY_PROTOCOL", true)
        // No backend is started, and the backup page points at a local address, so no config can
        // be found.
        app.settingsStorage.encode("BACKUP_PAGE_URL", "http://127.0.0.1:9/backup")
        start()
        // The popup is recognised by its exitButton, and the safe call covers the time before any
        // dialog exists.
        waitUntil(30_000) { ShadowDialog.getLatestDialog()?.findViewById<android.view.View>(R.id.exitButton) != null }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aSplashLeftWhileItsDomainCheckRunsEndsQuietly() {
        // The only domain takes the request and fails it once home has replaced the splash.
        val silent = java.net.ServerSocket(0)
        // The socket is bound but never accepts, so the splash's check on this only domain keeps
        // waiting.
        DomainPollingManager.updateDomainsFromConfig("http://127.0.0.1:${silent.localPort}")
        app.settingsStorage.encode("BACKUP_PAGE_URL", "http://127.0.0.1:9/backup")
        // launchAt goes straight to homeFragment while that check is still pending.
        val activity = launchAt(R.id.homeFragment)
        silent.close()
        // Waits three real seconds for the late failure; the test then expects no crash log and
        // home still current.
        val end = System.currentTimeMillis() + 3_000
        waitUntil { System.currentTimeMillis() > end }
        assertFalse(CrashDetector.hasPendingCrashLog())
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
    }
}
