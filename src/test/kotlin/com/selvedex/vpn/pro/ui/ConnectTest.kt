/*
 * Tests connecting from HomeActivity with a logged-in user and BackendServer handing out and
 * releasing nodes. The test taps connect, gives VPN consent and plays the system's part by running
 * each V2RayVpnService intent the app starts. These intents go through one ServiceController, so a
 * single service instance receives every start. The checks cover the connected screen, the
 * notification, the timer, the recent-node list, switching nodes, a failed connectivity test, a
 * link that cannot be parsed, a core that reports its start late, membership gates, home popups
 * and the drawer. tearDown destroys the service before it stops the backend.
 */
package com.selvedex.vpn.pro.ui

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.core.view.GravityCompat
import backend.BackendServer
import com.google.gson.Gson
import com.obrovan.model.NodeItemData
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.v2ray.V2RayVpnService
import com.selvedex.vpn.pro.waitUntil
import device.ShadowVpnServiceBuilder
import libv2ray.CoreCallbackHandler
import libv2ray.Libv2ray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import unnamed.VpnStatus
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    private lateinit var backend: BackendServer
    /**
     * Stays null until the first started intent, which creates the service; every later intent
     * reuses this controller.
     */
    private var service: ServiceController<V2RayVpnService>? = null
    private val app get() = getBaseApplication()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() {
        service?.destroy()
        backend.stop()
    }

    /** Plays the system's part: runs the service intents the app started. */
    private fun runStartedService() {
        lateinit var intent: Intent
        // Takes the next service intent from the application's queue of started services. A
        // timeout means the app never started one.
        waitUntil { shadowOf(app).nextStartedService?.also { intent = it } != null }
        // The first intent creates the service and delivers startId 1. Every later intent goes to
        // that same instance with startId 2.
        service = service?.withIntent(intent)?.startCommand(0, 2)
            ?: Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1)
    }

    private fun HomeActivity.view(id: Int): View = findViewById(id)

    /** Taps connect and gives the VPN consent the app asks for, as the user would. */
    private fun HomeActivity.connect() {
        view(R.id.connectButton).performClick()
        // A consent activity exists only when the app asked for VPN permission.
        // setPrepareResult(null) makes VpnService.prepare report that consent is already given,
        // and RESULT_OK then returns the consent to the activity.
        shadowOf(this).nextStartedActivityForResult?.let { consent ->
            ShadowVpnService.setPrepareResult(null)
            shadowOf(this).receiveResult(consent.intent, android.app.Activity.RESULT_OK, null)
        }
        runStartedService()
    }

    @Test
    fun connectThenDisconnect() {
        login("vip@example.com", "VipPass123")
        val activity = launchAt(R.id.homeFragment)
        activity.connect()

        // The state alone is not enough: the connected panel must be on screen too.
        waitUntil { VpnStatus.isConnected() && activity.view(R.id.connectedPanel).isShown }
        // ShadowVpnServiceBuilder records the addresses given to the builder. single() also
        // requires that exactly one was added.
        assertEquals("10.10.14.1/30", ShadowVpnServiceBuilder.addresses.single())
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Notification id 1 must come to show the connected status text.
        waitUntil { shadowOf(notifications).getNotification(1).extras.getString("android.text") ==
            activity.getString(R.string.notif_status_connected) }
        // The connectivity test through the tunnel reports success and the node is remembered.
        waitUntil { app.nodeStorage.decodeString("RECENTLY_NODE_LIST") != null }
        // While connected, the backend holds exactly one node for this user.
        assertEquals(1, backend.connectedCount())
        // The timer counts from 00:00 once the connection is up.
        waitUntil { activity.findViewById<TextView>(R.id.timerText).text.startsWith("00:00") }

        // A second connect on the same button disconnects. The disconnected panel returns, the
        // backend releases the node and the stored SELECTED_NODE loses its connectid.
        activity.connect()
        waitUntil { activity.view(R.id.disconnectedPanel).isShown && backend.connectedCount() == 0 }
        assertEquals(VpnStatus.VpnState.DISCONNECTED, VpnStatus.state.value)
        waitUntil { app.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)!!.connectid.isEmpty() }
    }

    @Test
    fun aNodeChosenWhileConnectedReleasesTheOldOne() {
        login("vip@example.com", "VipPass123")
        val activity = launchAt(R.id.homeFragment)
        activity.connect()
        waitUntil { VpnStatus.isConnected() }
        // A different node is stored while connected, and startConnect leads the app to start the
        // service twice, so both intents are run.
        app.settingsStorage.encode("SELECTED_NODE", NodeItemData().apply { countryId = 2; countryName = "Japan" })
        activity.startConnect()
        runStartedService()
        runStartedService()
        waitUntil { VpnStatus.isConnected() && app.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)!!.connectid.isNotEmpty() }
        // Only one node is held in the end, so the first node must have been released.
        waitUntil { backend.connectedCount() == 1 }
    }

    @Test
    fun aFailedConnectivityTestDisconnects() {
        login("vip@example.com", "VipPass123")
        val activity = launchAt(R.id.homeFragment)
        activity.connect()
        waitUntil { VpnStatus.isConnected() }
        // With the backend gone, the connectivity test through the tunnel fails. The app must
        // disconnect within 20 s, longer than the default wait, and store no recent node.
        backend.stop()
        waitUntil(20_000) { VpnStatus.state.value == VpnStatus.VpnState.DISCONNECTED && activity.view(R.id.disconnectedPanel).isShown }
        assertNull(app.nodeStorage.decodeString("RECENTLY_NODE_LIST"))
    }

    @Test
    fun aLinkThatFailsToParseEndsTheConnectWithAnError() {
        login("vip@example.com", "VipPass123")
        val activity = launchAt(R.id.homeFragment)
        // A trojan link without a port.
        startVpnWithConfig("trojan://secret@example.com", "bypass-lan")
        // The service must end the connect: the state returns to DISCONNECTED, the disconnected
        // panel shows and the toast reports the parse failure.
        runStartedService()
        waitUntil { VpnStatus.state.value == VpnStatus.VpnState.DISCONNECTED && activity.view(R.id.disconnectedPanel).isShown }
        assertEquals("Failed to parse config", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCoreThatReportsItsStartLateIsStoppedAgain() {
        val intent = Intent(app, V2RayVpnService::class.java)
            .putExtra("config", """{"inbounds":[],"outbounds":[{"protocol":"freedom"}]}""")
        service = Robolectric.buildService(V2RayVpnService::class.java, intent).create()
        // The service's core gets a controller whose callbacks all return 0 and never report
        // startup, so the service's wait for that report runs out.
        val core = service!!.get().core
        // The core runs but its startup report does not arrive within the service's wait.
        core.coreController = Libv2ray.newCoreController(object : CoreCallbackHandler {
            override fun onEmitStatus(code: Long, status: String?) = 0L
            override fun shutdown() = 0L
            override fun startup() = 0L
        })
        service!!.startCommand(0, 1)
        // Once startCommand returns, the controller must not be running, so a core that starts
        // after the wait has ended is stopped again.
        assertFalse(core.coreController!!.isRunning)
    }

    @Test
    fun theGatesStopAFreeUserOnAPaidNodeAndAnExpiredUser() {
        // A guest choosing a paid node (countryId 2) is refused with a toast, and no service
        // intent is started.
        login()
        app.settingsStorage.encode("SELECTED_NODE", NodeItemData().apply { countryId = 2; countryName = "Japan" })
        val activity = launchAt(R.id.homeFragment)
        activity.view(R.id.connectButton).performClick()
        assertEquals("请升级高级会员使用此节点", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).peekNextStartedService())

        // The expired user's login re-enables the button. The tap then shows the expiry toast and
        // a popup whose subscribe button leads to the payment screen.
        login("expired@example.com", "Expired123")
        waitUntil { activity.view(R.id.connectButton).isEnabled }
        activity.view(R.id.connectButton).performClick()
        assertEquals("您的会员已过期，请续费后继续使用", ShadowToast.getTextOfLatestToast())
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing && popup.findViewById<View>(R.id.subscribeBtn) != null)
        popup.findViewById<View>(R.id.subscribeBtn).performClick()
        waitUntil { activity.navController.currentDestination?.id == R.id.paymentFragment }
    }

    @Test
    fun homePopupsFollowTheStoredData() {
        backend.setAndroidVersion("1.0.90")
        login("vip@example.com", "VipPass123")
        val config = com.selvedex.vpn.pro.Reply<com.obrovan.model.ConfigData>()
            .also { com.obrovan.net.NetUtils.getConfig(com.obrovan.utils.BaseParam(), it) }.await().data
        app.netDataStorage.encode("CONFIG_DATA", config)
        // "2" is the value OrderResultCallback stores for a paid order. The home screen shows the
        // success popup and sets it to "3", so the popup appears only once.
        app.mainStorage.encode("is_payment_attempted", "2")
        val activity = launchAt(R.id.homeFragment)
        val dialogs = ShadowDialog.getShownDialogs()
        // The update prompt (newer version in the config) and the payment-success popup.
        assertTrue(dialogs.any { it.findViewById<TextView>(R.id.updateBtnTxt)?.text == "V1.0.90" })
        assertTrue(dialogs.any { it.findViewById<View>(R.id.closeIcon) != null })
        assertEquals("3", app.mainStorage.decodeString("is_payment_attempted"))

        // The drawer shows the account; it opens only on home.
        activity.view(R.id.menuButton).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The slide-in advances as the drawer is redrawn.
        waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // The drawer shows the userNumber of the stored login.
        assertTrue(activity.findViewById<TextView>(R.id.drawerUserNumber).text.contains(app.getLoginData()!!.userNumber))
        assertTrue(activity.view(R.id.bottomLayout).isShown)
        activity.navController.navigate(R.id.paymentFragment)
        // Leaving home for payment locks the drawer closed.
        waitUntil { drawer.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED }
    }

    @Test
    fun aFourthNodeDropsTheOldestRecentNode() {
        login("vip@example.com", "VipPass123")
        // Three recent nodes with countryIds 1 to 3 are stored before the connect.
        val recent = (1..3).map { NodeItemData().apply { countryId = it; countryName = "Node $it" } }
        app.nodeStorage.encode("RECENTLY_NODE_LIST", Gson().toJson(recent))
        val activity = launchAt(R.id.homeFragment)
        activity.connect()
        fun ids() = Gson().fromJson(app.nodeStorage.decodeString("RECENTLY_NODE_LIST"), Array<NodeItemData>::class.java).map { it.countryId }
        waitUntil { ids().first() == 0 }
        // The connected node, countryId 0, goes first and the list stays at three entries, so the
        // oldest (3) is dropped.
        assertEquals(listOf(0, 1, 2), ids())
    }

    @Test
    fun leavingHomeWhileConnectWaitsOnConsentIsNoCrashWhenTheButtonTimerEnds() {
        login("vip@example.com", "VipPass123")
        val activity = launchAt(R.id.homeFragment)
        // The tap leaves the connect pending, and the test navigates to login at once. Idling the
        // looper 16 s lets the button timer fire after home is gone, which must not crash or move
        // the screen away from login.
        activity.view(R.id.connectButton).performClick()
        activity.navController.navigate(R.id.action_signout_to_login)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(R.id.loginFragment, activity.navController.currentDestination!!.id)
    }
}
