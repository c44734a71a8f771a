/*
 * Tests choosing a server from the bottom sheet and from the full-screen list for VIP, free and
 * expired users, and the sheet's 30 s cache of the node list. Each test logs in and launches home,
 * then taps rows and reads the choice back from settingsStorage and from the service the app
 * starts. A usable choice replaces HomeFragment, and the new instance starts the VPN service with
 * a config extra; a blocked choice shows a popup and keeps the old home. The cache is a static
 * field, so setUp clears it by reflection, and idling the main looper past 31 s expires it.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.servers

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.google.gson.Gson
import com.obrovan.model.NodeItemData
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.ui.fragments.home.fragments.home.HomeFragment
import com.selvedex.vpn.pro.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

// Instrumented so that the 30 s cache reads Robolectric's clock.
@Config(instrumentedPackages = ["com.selvedex.vpn.pro.ui.fragments.home.fragments.servers"])
@RunWith(RobolectricTestRunner::class)
class ServerListTest {
    private lateinit var backend: BackendServer
    private lateinit var activity: HomeActivity
    private val app get() = getBaseApplication()
    /**
     * These are the row names in display order; the taps show that a row's position is its
     * countryId, since row 2 stores 2 and row 4 stores 4.
     */
    private val names = listOf("Smart connect", "United States", "Japan", "Germany", "Singapore")

    @Before
    fun setUp() {
        backend = startBackend()
        ShadowVpnService.setPrepareResult(null) // the VPN permission is granted
        // The companion cache outlives a test.
        ServerListBottomSheetFragment::class.java.getDeclaredField("lastNodeListData").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() = backend.stop()

    private fun start(email: String, password: String) {
        login(email, password)
        activity = launchAt(R.id.homeFragment)
    }

    /**
     * The nav host's primary navigation fragment is the current destination, and identity checks
     * on it reveal a rebuilt home.
     */
    private fun home() = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        .childFragmentManager.primaryNavigationFragment as HomeFragment

    /** Opens the sheet from home and waits for its rows. */
    private fun openSheet(rows: Int = names.size): ServerListBottomSheetFragment {
        activity.findViewById<View>(R.id.serverSelector).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet lives in HomeFragment's child manager, tagged with its class name.
        val sheet = home().childFragmentManager.findFragmentByTag("ServerListBottomSheetFragment") as ServerListBottomSheetFragment
        waitUntil { sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView).childCount == rows }
        return sheet
    }

    private fun close(sheet: ServerListBottomSheetFragment) {
        sheet.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Fragment.rows() = requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Reads countryName from each laid-out row, and !! throws on a row that is not laid out.
     */
    private fun RecyclerView.names() = (0 until childCount).map { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.countryName).text.toString() }

    private fun RecyclerView.icon(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ImageView>(R.id.rightIcon)

    private fun RecyclerView.tap(i: Int) {
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun selected(key: String) = app.settingsStorage.decodeParcelable(key, NodeItemData::class.java)

    /**
     * server_list is stored as a Gson array of NodeItemData, so the size of stored() is the number
     * of stored nodes.
     */
    private fun stored() = Gson().fromJson(app.settingsStorage.decodeString("server_list"), Array<NodeItemData>::class.java).toList()

    @Test
    fun aVipPicksAServerFromTheSheetAndHomeConnectsToIt() {
        start("vip@example.com", "VipPass123")
        val oldHome = home()
        val sheet = openSheet()
        assertEquals(names, sheet.rows().names())
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.upgradeLayout).visibility)
        // The check mark sits on the stored node, the auto node of a first run.
        assertEquals(listOf(true, false), (0..1).map { sheet.rows().icon(it).drawable != null })

        // Tapping row 2 stores country 2 as selected and moves the former choice, the auto node 0,
        // into LAST_SELECTED_NODE.
        sheet.rows().tap(2)
        assertEquals(2, selected("SELECTED_NODE")!!.countryId)
        assertEquals(0, selected("LAST_SELECTED_NODE")!!.countryId)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        // The choice rebuilt home instead of reusing it.
        assertNotSame(oldHome, home())
        // After 500 ms the new home connects: /api/connect, then the VPN service with the core config.
        waitUntil { shadowOf(app).peekNextStartedService() != null }
        assertTrue(shadowOf(app).nextStartedService.getStringExtra("config")!!.contains("outbounds"))
    }

    @Test
    fun aFreeUserMayTakeTheAutoNodeButAPaidOneOffersTheUpgrade() {
        start("free@example.com", "FreePass123")
        var sheet = openSheet()
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.upgradeLayout).visibility)
        // Row 1 is paid, so for a free user the selection stays 0 and a popup opens;
        // top_background_view closes it.
        sheet.rows().tap(1)
        assertEquals(0, selected("SELECTED_NODE")!!.countryId)
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(R.id.top_background_view).performClick()
        assertFalse(popup.isShowing)

        // The auto node is allowed, so tapping it returns to home.
        sheet.rows().tap(0)
        assertEquals(0, selected("SELECTED_NODE")!!.countryId)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)

        sheet = openSheet()
        sheet.rows().tap(3)
        // On this popup icon_view leads to paymentFragment.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.icon_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.paymentFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun anExpiredVipGetsTheUpgradePopupInsteadOfConnecting() {
        start("expired@example.com", "Expired123")
        val oldHome = home()
        val sheet = openSheet()
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.upgradeLayout).visibility)
        // For an expired VIP a paid row shows the upgrade popup, and the assertSame below shows
        // home is not replaced.
        sheet.rows().tap(2)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.icon_view).isShown)
        assertSame(oldHome, home())
    }

    @Test
    fun aSecondOpeningWithin30sUsesTheCacheAndAfterThatAFailedFetchShowsTheError() {
        start("vip@example.com", "VipPass123")
        // Waits for home's own fetch to store the list, then removes the list so the first sheet
        // opening has to fetch and fill the cache.
        waitUntil { app.settingsStorage.decodeString("server_list") != null }
        app.settingsStorage.removeValueForKey("server_list")
        close(openSheet())
        // No stored list and no backend: only the cache can fill the sheet.
        app.settingsStorage.removeValueForKey("server_list")
        backend.stop()
        assertEquals(names, openSheet().rows().names())
        // No toast shows that the cache served the sheet without an error.
        assertNull(ShadowToast.getLatestToast())

        close(home().childFragmentManager.findFragmentByTag("ServerListBottomSheetFragment") as ServerListBottomSheetFragment)
        app.settingsStorage.removeValueForKey("server_list")
        // Idling 31 s passes the 30 s window, so the next opening fetches, and with no backend and
        // no stored list that fetch fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        val sheet = openSheet(rows = 0)
        waitUntil { ShadowToast.getLatestToast() != null }
        // After the failure the progress bar is hidden and the sheet stays empty.
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.progressBar).visibility)
    }

    @Test
    fun theFullScreenListGoesBackToPlansAndHomeWithAChoice() {
        start("vip@example.com", "VipPass123")
        activity.navController.navigate(R.id.serversFragment)
        shadowOf(Looper.getMainLooper()).idle()
        fun servers() = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .childFragmentManager.primaryNavigationFragment as ServersFragment
        val list = servers().requireView().findViewById<RecyclerView>(R.id.serverList)
        waitUntil { list.childCount == names.size }
        assertEquals(names, list.names())
        // A tap after the list changed and before the next layout has no row; it does nothing.
        val row = list.getChildAt(3)
        servers().countryAdapter.initData(listOf(app.getAutoModel()))
        row.performClick()
        // The stale tap left the auto node selected.
        assertEquals(0, selected("SELECTED_NODE")!!.countryId)

        // navigateButton opens the plans screen, and popping back returns to this list.
        servers().requireView().findViewById<View>(R.id.navigateButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.paymentFragment, activity.navController.currentDestination!!.id)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200))
        activity.navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        // Back from the plans screen, the list's own back button still works.
        servers().requireView().findViewById<View>(R.id.backButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)

        activity.navController.navigate(R.id.serversFragment)
        shadowOf(Looper.getMainLooper()).idle()
        // Row 4 of the full-screen list stores country 4 and returns to home.
        servers().requireView().findViewById<RecyclerView>(R.id.serverList).also { waitUntil { it.childCount == names.size } }.tap(4)
        assertEquals(4, selected("SELECTED_NODE")!!.countryId)
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        // The new home was told to connect.
        waitUntil { shadowOf(app).peekNextStartedService()?.hasExtra("config") == true }
    }

    @Test
    fun aFetchReplacesAnOlderStoredList() {
        start("vip@example.com", "VipPass123")
        waitUntil { app.settingsStorage.decodeString("server_list") != null }
        // older holds only the auto node, so a stored size of names.size proves that a fetch
        // rewrote it.
        val older = Gson().toJson(listOf(app.getAutoModel()))
        app.settingsStorage.encode("server_list", older)
        close(openSheet())
        assertEquals(names.size, stored().size)

        app.settingsStorage.encode("server_list", older)
        // Past the cache window, ServersFragment fetches again and overwrites the older list as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        activity.navController.navigate(R.id.serversFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val servers = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!.childFragmentManager.primaryNavigationFragment as ServersFragment
        val list = servers.requireView().findViewById<RecyclerView>(R.id.serverList)
        waitUntil { list.childCount == names.size }
        assertEquals(names, list.names())
        assertEquals(names.size, stored().size)
    }
}
