/*
 * Robolectric tests for the password-reset screen, reached by launching at login with no stored
 * login and navigating to setPassFragment, with a local backend started per test. Tests type into
 * fields, click, and wait for toasts. Checks made in the app use string resources, and server
 * refusals use literal texts. One test covers the send-code countdown and its behaviour across
 * pause and resume; the other covers the submit checks and a reset that the new password then logs
 * in with.
 */
package com.selvedex.vpn.pro.ui.fragments.setpass

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import backend.BackendServer
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.waitUntil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@RunWith(RobolectricTestRunner::class)
class ForgotPassFragmentTest {
    private lateinit var backend: BackendServer
    private lateinit var activity: HomeActivity

    @Before
    fun setUp() {
        backend = startBackend()
        getBaseApplication().clearLoginData()
        activity = launchAt(R.id.loginFragment)
        activity.navController.navigate(R.id.setPassFragment)
        // Idling runs the navigation, so the screen's views exist before the tests look them up.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = backend.stop()

    private fun text(id: Int, s: String) = activity.findViewById<EditText>(id).setText(s)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    /**
     * This compares only the latest toast's text, so it passes as soon as that toast matches.
     */
    private fun toast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }
    private fun toast(id: Int) = toast(activity.getString(id))
    private fun sendCodeText() = activity.findViewById<TextView>(R.id.sendCodeText).text.toString()

    @Test
    fun sendCodeRefusesABadEmailAndCountsDown() {
        // A malformed address is refused by the app with a string resource, not by the server.
        text(R.id.emailInput, "not-an-email")
        click(R.id.sendCodeButton)
        toast(R.string.err_invalid_email_format)

        text(R.id.emailInput, "nobody@example.com")
        click(R.id.sendCodeButton)
        // A well-formed address with no account is refused by the server with its own text.
        toast("No account uses this e-mail")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Four seconds later the button still reads get_captcha, so a refused request starts no
        // countdown.
        assertEquals(activity.getString(R.string.get_captcha), sendCodeText())

        text(R.id.emailInput, "free@example.com")
        click(R.id.sendCodeButton)
        toast("Code sent")
        // Once a code is sent, the button text starts with resend_captcha.
        waitUntil { sendCodeText().startsWith(activity.getString(R.string.resend_captcha)) }
        // Toasts are cleared so the count below sees only toasts shown on resume.
        ShadowToast.reset()
        // The user leaves the app and comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity)
        // After the pause above, the activity is resumed through its non-public performResume,
        // with false and the reason "back".
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "performResume", from(Boolean::class.javaPrimitiveType, false), from(String::class.java, "back"))
        shadowOf(Looper.getMainLooper()).idle()
        // Resuming must show no toast.
        assertEquals(0, ShadowToast.shownToastCount())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // About 31 seconds later the button reads get_captcha again, so the countdown ends within
        // that time even across pause and resume.
        assertEquals(activity.getString(R.string.get_captcha), sendCodeText())
    }

    @Test
    fun submitChecksThenResetsAndTheNewPasswordLogsIn() {
        text(R.id.emailInput, "free@example.com")
        click(R.id.sendCodeButton)
        toast("Code sent")
        // The test reads the issued code from the backend by e-mail.
        text(R.id.verifyCodeInput, backend.captchaFor("free@example.com")!!)

        text(R.id.newPasswordInput, "NewPass1234")
        // A repeat that differs by one character triggers the mismatch toast.
        text(R.id.newPasswordRepeatInput, "NewPass12345")
        click(R.id.forgotSubmitButton)
        toast(R.string.err_password_not_match)
        // "Short1" has six characters, below the length the check allows.
        text(R.id.newPasswordInput, "Short1")
        text(R.id.newPasswordRepeatInput, "Short1")
        click(R.id.forgotSubmitButton)
        toast(R.string.err_pass_length)
        // Neither failed check leaves the screen.
        assertEquals(R.id.setPassFragment, activity.navController.currentDestination?.id)

        text(R.id.newPasswordInput, "NewPass1234")
        text(R.id.newPasswordRepeatInput, "NewPass1234")
        click(R.id.forgotSubmitButton)
        toast(R.string.password_reset_successfully)
        waitUntil { activity.navController.currentDestination?.id == R.id.loginFragment }
        // Logging in with the new password returns the same account's e-mail.
        assertEquals("free@example.com", login("free@example.com", "NewPass1234").email)
        // After a successful reset, the backend no longer holds a code for this e-mail.
        assertNull(backend.captchaFor("free@example.com"))
    }
}
