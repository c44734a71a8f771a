/*
 * Tests the e-mail send-code screen against the backend in two cases: binding a new address
 * through send and verify, and a warning popup when the address is already taken. login() runs
 * before launchAt, so the screen starts with a logged-in user. The verify code comes from
 * backend.captchaFor, so the test needs no fixed code. The bind is checked in two places, the
 * app's login data and the backend's device ids for the address.
 */
package com.selvedex.vpn.pro.ui.fragments.bindemail

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.waitUntil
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

@RunWith(RobolectricTestRunner::class)
class SendCodeFragmentTest {
    private lateinit var backend: BackendServer
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    /**
     * Null while the nav controller has no current destination.
     */
    private fun at() = activity.navController.currentDestination?.id

    /**
     * Sending is asynchronous, so callers wait afterwards for the navigation or dialog that
     * follows.
     */
    private fun sendCode(email: String) {
        view<EditText>(R.id.emailInput).setText(email)
        view<View>(R.id.sendButton).performClick()
    }

    @Test
    fun codeThenVerifyBindsTheEmail() {
        login()
        activity = launchAt(R.id.loginFragment)
        // From login, registerButton leads to sendCodeFragment, and idling the main looper
        // completes the navigation before it is checked.
        view<View>(R.id.registerButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.sendCodeFragment, at())
        // Reached this way the title is bind_email_title, while the second test expects
        // change_title when the screen is launched directly.
        assertEquals(activity.getString(R.string.bind_email_title), view<TextView>(R.id.titleText).text)

        sendCode("new@example.com")
        waitUntil { at() == R.id.verifyCodeFragment }
        // Sending the code alone does not bind, so hasEmail() stays false until verify.
        assertFalse(getBaseApplication().hasEmail())
        view<EditText>(R.id.codeInput).setText(backend.captchaFor("new@example.com"))
        view<View>(R.id.verifyButton).performClick()
        waitUntil { at() == R.id.loginFragment }
        assertEquals("new@example.com", getBaseApplication().getLoginData()!!.email)
        // The backend must also list devices under the new address.
        assertTrue(backend.deviceIdsOf("new@example.com").isNotEmpty())
    }

    @Test
    fun changeTitleAndWarningPopupOnFailure() {
        login("free@example.com", "FreePass123")
        activity = launchAt(R.id.sendCodeFragment)
        assertEquals(activity.getString(R.string.change_title), view<TextView>(R.id.titleText).text)

        sendCode("vip@example.com")
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("This e-mail is already in use", dialog.findViewById<TextView>(R.id.textMessage).text)
        dialog.findViewById<View>(R.id.okBtn).performClick()
        // okBtn only closes the popup, so the user stays on the send-code screen.
        assertTrue(!dialog.isShowing && at() == R.id.sendCodeFragment)
    }
}
