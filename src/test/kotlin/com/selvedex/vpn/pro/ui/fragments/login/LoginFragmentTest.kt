/*
 * Robolectric tests for the login screen in HomeActivity, run against a local backend that each
 * test starts and then stops. setUp clears the stored login before it launches at the login
 * destination, and the null-login checks in the error test rely on that. Each test types into the
 * fields, clicks, and then checks the navigation destination, the stored login data or the latest
 * toast. The view, logIn and at helpers all go through activity, so they can only run after setUp
 * has assigned it.
 */
package com.selvedex.vpn.pro.ui.fragments.login

import android.os.Looper
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import backend.BackendServer
import com.obrovan.utils.CrashDetector
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    private lateinit var backend: BackendServer
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        backend = startBackend()
        getBaseApplication().clearLoginData()
        activity = launchAt(R.id.loginFragment)
    }

    @After
    fun tearDown() = backend.stop()

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * Both fields are set before the click, so the click sees them. Nothing here waits: checks
     * made in the app can be asserted at once, but server replies need waitUntil.
     */
    private fun logIn(email: String, password: String) {
        view<EditText>(R.id.usernameInput).setText(email)
        view<EditText>(R.id.passwordInput).setText(password)
        view<View>(R.id.loginButton).performClick()
    }

    /**
     * This is null while the nav controller has no current destination. Tests compare it with
     * destination ids.
     */
    private fun at() = activity.navController.currentDestination?.id

    @Test
    fun emailLoginStoresTheAccountAndGoesHome() {
        logIn("vip@example.com", "VipPass123")
        waitUntil { at() == R.id.homeFragment }
        assertEquals("vip@example.com", getBaseApplication().getLoginData()!!.email)
    }

    @Test
    fun aBackTapAsTheLoginAnswersLeavesTheUserHome() {
        // This handle on the main looper lets the test run queued tasks one at a time instead of
        // draining them all.
        val looper = shadowOf(Looper.getMainLooper())
        // The guest login puts the user home first, so reopening login from there is the case in
        // which the back button is shown.
        view<View>(R.id.guestLoginButton).performClick()
        waitUntil { at() == R.id.homeFragment }
        activity.navController.navigate(R.id.loginFragment)
        looper.idle()
        logIn("vip@example.com", "VipPass123")
        // The reply is handled, and the user taps back before anything else runs.
        while (looper.isIdle) Thread.sleep(5)
        // runOneTask, unlike idle, leaves every later task queued. Any navigation that the reply
        // posts therefore runs only after the back click below.
        looper.runOneTask()
        view<View>(R.id.backButton).performClick()
        looper.idle()
        // Either order has to end home, with the e-mail login kept and no crash log pending.
        assertEquals(R.id.homeFragment, at())
        assertEquals("vip@example.com", getBaseApplication().getLoginData()!!.email)
        assertFalse(CrashDetector.hasPendingCrashLog())
    }

    @Test
    fun checksAndServerErrorsKeepTheUserHere() {
        // An empty password is refused by a check in the app. The toast is read at once without
        // waiting, so no server call is needed.
        logIn("vip@example.com", "")
        assertEquals("Enter all fields", ShadowToast.getTextOfLatestToast())
        // Five characters is below the 8-16 range named in the toast.
        logIn("vip@example.com", "12345")
        assertEquals("Password length must be 8-16", ShadowToast.getTextOfLatestToast())
        // This password passes the local checks but is refused by the server. Its toast arrives
        // later, hence the wait.
        logIn("vip@example.com", "WrongPass123")
        waitUntil { ShadowToast.getTextOfLatestToast() == "Incorrect e-mail or password" }
        // None of the three attempts navigates or stores a login.
        assertEquals(R.id.loginFragment, at())
        assertNull(getBaseApplication().getLoginData())
    }

    @Test
    fun toggleGuestLoginAndBack() {
        val toggle = view<ImageView>(R.id.passwordToggle)
        // The first click unmasks the field: the icon becomes the show drawable and the
        // transformation method becomes null. The second click masks it again.
        toggle.performClick()
        assertEquals(R.drawable.ic_password_show, shadowOf(toggle.drawable).createdFromResId)
        assertNull(view<EditText>(R.id.passwordInput).transformationMethod)
        toggle.performClick()
        assertEquals(R.drawable.ic_password_invisible, shadowOf(toggle.drawable).createdFromResId)
        assertTrue(view<EditText>(R.id.passwordInput).transformationMethod is PasswordTransformationMethod)

        // The back button is hidden when login is the first screen.
        assertEquals(View.GONE, view<View>(R.id.backButton).visibility)
        view<View>(R.id.guestLoginButton).performClick()
        waitUntil { at() == R.id.homeFragment }
        assertEquals("free", getBaseApplication().getLoginData()!!.userType)

        activity.navController.navigate(R.id.loginFragment)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view<View>(R.id.backButton).visibility)
        view<View>(R.id.backButton).performClick()
        // No looper idle is needed here because the back navigation has already happened when
        // performClick returns.
        assertEquals(R.id.homeFragment, at())
    }
}
