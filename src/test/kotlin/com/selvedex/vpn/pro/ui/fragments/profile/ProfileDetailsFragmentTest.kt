/*
 * Robolectric tests for the profile details screen at the contact destination, against a local
 * backend started per test. Each test logs in through the shared login helper before launching,
 * and it relaunches after each change of login so that the screen is built from the new data. The
 * click helper idles the main looper after each click, so navigation has already run when the
 * destination is asserted.
 */
package com.selvedex.vpn.pro.ui.fragments.profile

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import backend.BackendServer
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileDetailsFragmentTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)

    private fun HomeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aRowOpensItsScreenAndBackRestoresTheBottomBar() {
        login()
        val activity = launchAt(R.id.contactFragment)
        // The bottom bar is hidden while this screen is shown.
        assertFalse(activity.binding.bottomLayout.isVisible)
        // The password row leads to the logged-in devices screen, and the back button there
        // returns here.
        activity.click(R.id.llPasswordContainer)
        assertEquals(R.id.loggedInDevicesFragment, activity.navController.currentDestination!!.id)
        activity.click(R.id.backButton)
        assertEquals(R.id.contactFragment, activity.navController.currentDestination!!.id)
        // Clicking imageView4 ends with the bottom bar shown again.
        activity.click(R.id.imageView4)
        assertTrue(activity.binding.bottomLayout.isVisible)
    }

    @Test
    fun aGuestSeesTheFreeTextsAndAVipTheMemberTextsWithTheExpiryDate() {
        // login() with no arguments returns the login data; its userNumber is expected as the
        // phone number text.
        val guest = login()
        var activity = launchAt(R.id.contactFragment)
        assertEquals(guest.userNumber, activity.text(R.id.tvPhoneNumber).text.toString())
        assertEquals(activity.getString(R.string.pro_upgrade_title), activity.text(R.id.tvVipTitle).text.toString())
        assertEquals(activity.getString(R.string.free_subscription_msg), activity.text(R.id.tvServationMsg).text.toString())
        // A free account gets the message in warning_red; a VIP account gets vip_gold below.
        assertEquals(activity.getColor(R.color.warning_red), activity.text(R.id.tvServationMsg).currentTextColor)
        assertEquals(activity.getString(R.string.bind_email), activity.text(R.id.tvLinkedAccounts).text.toString())
        assertEquals(activity.getString(R.string.set_password), activity.text(R.id.tvPassword).text.toString())
        // A free account has no expiry row.
        assertFalse(activity.findViewById<View>(R.id.llExpiryDate).isVisible)

        // Logging in as VIP and relaunching changes every text checked above. The expiry row also
        // appears.
        login("vip@example.com", "VipPass123")
        activity = launchAt(R.id.contactFragment)
        assertEquals(activity.getString(R.string.member_title), activity.text(R.id.tvVipTitle).text.toString())
        assertEquals(activity.getString(R.string.member_subscription_msg), activity.text(R.id.tvServationMsg).text.toString())
        assertEquals(activity.getColor(R.color.vip_gold), activity.text(R.id.tvServationMsg).currentTextColor)
        assertEquals(activity.getString(R.string.vip_verification_msg), activity.text(R.id.tvVerificationMsg).text.toString())
        assertEquals(activity.getString(R.string.change_email), activity.text(R.id.tvLinkedAccounts).text.toString())
        assertEquals(activity.getString(R.string.change_password), activity.text(R.id.tvPassword).text.toString())
        assertEquals("2099-12-31", activity.text(R.id.tvExpiryDate).text.toString())
        assertTrue(activity.findViewById<View>(R.id.llExpiryDate).isVisible)

        // A due time that does not parse shows today's date.
        getBaseApplication().netDataStorage.encode("LOGIN_DATA", login("vip@example.com", "VipPass123").apply { dueTime = "" })
        // The relaunch reads the edited LOGIN_DATA, whose dueTime is an empty string.
        activity = launchAt(R.id.contactFragment)
        // Today's date is formatted with the same yyyy-MM-dd pattern as the expected VIP date,
        // using the default time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), activity.text(R.id.tvExpiryDate).text.toString())
    }
}
