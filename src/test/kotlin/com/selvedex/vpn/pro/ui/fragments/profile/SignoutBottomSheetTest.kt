/*
 * A Robolectric test of the sign-out sheet opened from the profile screen, against a local backend
 * started per test. The local sheetButton function opens the sheet by clicking the phone row,
 * checks that the sheet is the current destination, finds the one SignoutBottomSheet among the nav
 * host's children and clicks the given button in it. Cancel has to keep the stored login. Sign out
 * has to clear it, set LOGIN_OUT, toast, open login and end the session on the server.
 */
package com.selvedex.vpn.pro.ui.fragments.profile

import android.os.Looper
import android.view.View
import backend.BackendServer
import com.obrovan.model.DeviceData
import com.obrovan.net.NetUtils
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.Reply
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignoutBottomSheetTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun cancelKeepsTheLoginAndSignOutLogsOutOnTheServerAndOpensTheLoginScreen() {
        // The returned data is kept so that its token can be reused after sign-out.
        val data = login("vip@example.com", "VipPass123")
        val activity = launchAt(R.id.contactFragment)
        val host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        fun sheetButton(id: Int) {
            activity.findViewById<View>(R.id.llChangePhoneContainer).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(R.id.signoutBottomSheet, activity.navController.currentDestination!!.id)
            // single() fails if no sheet or more than one sheet is attached. Each call therefore
            // expects the previous sheet to be gone.
            host.childFragmentManager.fragments.filterIsInstance<SignoutBottomSheet>().single()
                .requireView().findViewById<View>(id).performClick()
        }

        sheetButton(R.id.cancelBtn)
        waitUntil { activity.navController.currentDestination!!.id == R.id.contactFragment }
        assertNotNull(getBaseApplication().getLoginData())

        sheetButton(R.id.signOutBtn)
        waitUntil { activity.navController.currentDestination!!.id == R.id.loginFragment }
        // Sign-out clears the local login and sets the LOGIN_OUT flag to true.
        assertNull(getBaseApplication().getLoginData())
        assertTrue(getBaseApplication().settingsStorage.decodeBool("LOGIN_OUT", false))
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast())
        // The server dropped the session: its token is refused now.
        getBaseApplication().netDataStorage.encode("LOGIN_DATA", data)
        // With the old login written back, getDevices sends its token. A 405 error shows that the
        // server refuses the token itself, not just that the app forgot it.
        assertEquals(405, Reply<DeviceData>().also { NetUtils.getDevices(it) }.await().error!!.code)
    }
}
