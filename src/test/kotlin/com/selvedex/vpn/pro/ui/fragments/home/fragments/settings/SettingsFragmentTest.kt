/*
 * Tests the settings screen: the route mode name, the privacy, terms and service links, the
 * contact page, the weekly geo update, the turbo switch's confirm dialog, and going back while an
 * update runs. Each test logs in against the backend and then uses launchAt. The link test first
 * fetches the config and stores it under CONFIG_DATA, so each opened URL can be compared with it.
 * The turbo setting is read from the multi-process MMKV store mainStorage, and the geo update is
 * followed through the toasts it shows.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.settings

import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import backend.BackendServer
import com.obrovan.model.ConfigData
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.Reply
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private lateinit var backend: BackendServer
    private val app get() = getBaseApplication()

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    /**
     * Clicks, then idles the main looper so navigation and started intents are recorded before the
     * asserts.
     */
    private fun HomeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsTheRouteModeNameAndOpensTheStoredLinksAndTheAccount() {
        // Fetches the config directly from the backend and stores it, so the links can be compared
        // with its URLs.
        val config = Reply<ConfigData>().also { NetUtils.getConfig(BaseParam(), it) }.await().data!!
        app.netDataStorage.encode("CONFIG_DATA", config)
        login()
        // Mode 3 is shown on this screen under the gfw_list name.
        app.settingsStorage.encode("pref_routing_mode", "3")
        val activity = launchAt(R.id.settingFragment)
        val modeText = activity.findViewById<TextView>(R.id.routeModeText)
        waitUntil { modeText.text.toString() == activity.getString(R.string.gfw_list) }

        activity.click(R.id.privacyBtn)
        assertEquals(config.privacyUrl, shadowOf(activity).nextStartedActivity.dataString)
        activity.click(R.id.termsBtn)
        assertEquals(config.termsUrl, shadowOf(activity).nextStartedActivity.dataString)
        activity.click(R.id.serviceBtn)
        // The service link carries the login token as its token query parameter.
        assertEquals("${config.serviceUrl}?token=${app.getToken()}", shadowOf(activity).nextStartedActivity.dataString)
        activity.click(R.id.contactBtn)
        assertEquals(R.id.contactFragment, activity.navController.currentDestination!!.id)
    }

    @Test
    fun theGeoUpdateRunsOnceAWeek() {
        login()
        val activity = launchAt(R.id.settingFragment)
        // The update shows a starting toast, then 25, 50, 75 and 100 percent progress, then a
        // completed toast.
        activity.click(R.id.assetsUpdateBtn)
        waitUntil { ShadowToast.showedToast(activity.getString(R.string.geo_update_completed)) }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.geo_update_starting)))
        for (p in listOf(25, 50, 75, 100)) assertTrue(ShadowToast.showedToast(activity.getString(R.string.geo_update_progress, p)))

        // A second run is refused with the weekly limit message.
        activity.click(R.id.assetsUpdateBtn)
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.geo_update_weekly_limit, 7) }
    }

    @Test
    fun theTurboSwitchAsksFirstCancelRevertsAndConfirmStores() {
        login()
        val activity = launchAt(R.id.settingFragment)
        val switch = activity.findViewById<CompoundButton>(R.id.turboSwitch)
        // The switch starts checked once the screen has loaded its state.
        waitUntil { switch.isChecked }
        // The key stays absent in this store until a change is confirmed.
        val store = MMKV.mmkvWithID("mainStorage", MMKV.MULTI_PROCESS_MODE)

        activity.click(R.id.turboRow)
        val asked = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.turbo_mode_switch_title_compatibility), asked.findViewById<TextView>(R.id.noticeTitle).text)
        // Cancelling must put the switch back.
        asked.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // Reverted without a second dialog and without storing.
        assertTrue(switch.isChecked)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(store.containsKey("pref_use_direct_config_mode"))

        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // seeBtn confirms the change, so the switch turns off.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.seeBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(switch.isChecked)
        // The default is true, so this passes only if false was written.
        assertFalse(store.decodeBool("pref_use_direct_config_mode", true))
        assertEquals(activity.getString(R.string.turbo_mode_switched, activity.getString(R.string.turbo_mode_compatibility)), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goingBackDuringTheGeoUpdateIsNoCrash() {
        login()
        val activity = launchAt(R.id.homeFragment)
        activity.navController.navigate(R.id.settingFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions uncaught on any thread are collected instead of ending the run, and finally
        // restores the old handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            activity.click(R.id.assetsUpdateBtn)
            // Back is pressed while the update is still running.
            activity.click(R.id.backButton)
            // The update's first step ends after 500 ms.
            val end = System.currentTimeMillis() + 1500
            waitUntil { System.currentTimeMillis() > end }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(R.id.homeFragment, activity.navController.currentDestination!!.id)
        // No exception was collected during the wait.
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
