/*
 * Tests choosing a routing mode from the four cards. Each choice is checked in three places where
 * it is stored: the pref_routing_mode string, routeModeFlow, and RoutingPrefs' int. The test also
 * checks the card highlight, the toast, the name on the settings row, and the routing rules in the
 * built VPN config. setUp logs in before any screen launches. tearDown clears V2RayManager's
 * running flag, which the second test sets to get the reconnect message.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.settings

import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.BackendServer
import com.google.gson.JsonParser
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.ui.routingModeOf
import com.selvedex.vpn.pro.v2ray.V2RayManager
import com.selvedex.vpn.pro.v2ray.V2RayVpnService
import com.selvedex.vpn.pro.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.RoutingPrefs

@RunWith(RobolectricTestRunner::class)
class RoutingModeFragmentTest {
    private lateinit var backend: BackendServer
    private val app get() = getBaseApplication()
    /**
     * Card ids in mode order, so the card at index i sets mode i.
     */
    private val cards = listOf(R.id.cardMode0, R.id.cardMode1, R.id.cardMode2, R.id.cardMode3)

    @Before
    fun setUp() {
        backend = startBackend()
        login()
    }

    @After
    fun tearDown() {
        V2RayManager.getInstance().running.set(false)
        backend.stop()
    }

    /**
     * Clicks, then idles the main looper so navigation and view updates finish before the next
     * assert.
     */
    private fun HomeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachModeChosenIsStoredHighlightedAndNamedInTheSettings() {
        val activity = launchAt(R.id.settingFragment)
        for ((i, card) in cards.withIndex()) {
            // Each round starts on settings, where secondaryButton opens the routing screen.
            activity.click(R.id.secondaryButton)
            assertEquals(R.id.routingMainFragment, activity.navController.currentDestination!!.id)
            activity.click(card)
            val mode = i.toString()
            assertEquals(mode, app.settingsStorage.decodeString("pref_routing_mode"))
            assertEquals(mode, app.routeModeFlow.value)
            assertEquals(i, RoutingPrefs.prefs!!.getInt("routing_mode", -1))
            // Only the chosen card has elevation 20; for i = 2 the list is 0, 0, 20, 0.
            assertEquals(cards.indices.map { if (it == i) 20f else 0f }, cards.map { activity.findViewById<View>(it).elevation })
            // With no VPN running the toast is restart_VPN_to_break_effect; the second test gets
            // restart_VPN_to_take_effect while it is running.
            assertEquals(activity.getString(R.string.restart_VPN_to_break_effect), ShadowToast.getTextOfLatestToast())
            // btnDone returns to settings, where the row text changes to getRouteModeName(mode)
            // asynchronously.
            activity.click(R.id.btnDone)
            val modeText = activity.findViewById<TextView>(R.id.routeModeText)
            waitUntil { modeText.text.toString() == app.getRouteModeName(mode) }
        }
        // The next connect gives the config builder a different mode for each choice.
        assertEquals(4, cards.indices.map { routingModeOf(it.toString()) }.toSet().size)
        // A vmess link handed to the service: the LAN-and-China mode keeps LAN and mainland direct.
        val vmess = "vmess://" + java.util.Base64.getEncoder().encodeToString("""{"add":"127.0.0.1","port":443,"id":"a"}""".toByteArray())
        val rules = JsonParser.parseString(V2RayVpnService.parseConfig(vmess, routingModeOf("3"))).asJsonObject["routing"].toString()
        // Both geoip:private and geoip:cn must appear in the routing section.
        assertTrue(rules.contains("geoip:private") && rules.contains("geoip:cn"))
    }

    @Test
    fun theStoredModeIsHighlightedAndARunningVpnIsToldToReconnect() {
        app.settingsStorage.encode("pref_routing_mode", "1")
        // The string and the flow are set together, as a choice sets them.
        app.routeModeFlow.value = "1"
        val activity = launchAt(R.id.routingMainFragment)
        assertEquals(20f, activity.findViewById<View>(R.id.cardMode1).elevation)
        // Marks the VPN as running, so the next choice gives the reconnect toast.
        V2RayManager.getInstance().running.set(true)
        activity.click(R.id.cardMode2)
        assertEquals(activity.getString(R.string.restart_VPN_to_take_effect), ShadowToast.getTextOfLatestToast())
        assertEquals(20f, activity.findViewById<View>(R.id.cardMode2).elevation)
        assertEquals(0f, activity.findViewById<View>(R.id.cardMode1).elevation)
    }
}
