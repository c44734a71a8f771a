/*
 * The start command's host (README: "Start"): starts the backend stand-in on 127.0.0.1:8642 (the
 * app's default backup-page address) unless -Dbackend=off, runs the app under Robolectric from
 * HomeActivity through the real BaseApplication and manifest, and prints what each screen shows
 * until home or the network-error popup. On a first run it taps AGREE on the terms dialog, as the
 * user would. The app's data stays in target/start-data between runs.
 */
package start

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.ui.HomeActivity
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun keepDataBetweenRuns() {
            // Runs before the test builds the activity, so the app's storage opens under
            // target/start-data from its first use.
            System.setProperty("mmkv.root", File("target/start-data").absolutePath)
        }
    }

    private fun texts(view: View, out: MutableList<String>) {
        // A hidden view is skipped together with its children, so only text on screen is listed.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun start() {
        val backend = if (System.getProperty("backend") == "off") null else BackendServer(8642).also { it.start() }
        println(if (backend == null) "backend: off" else "backend: " + backend.baseUrl())
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        var last = ""
        var homeSince = 0L
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            // idleFor only moves the main looper's clock forward; the real sleep gives other
            // threads, such as the backend's, time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            val shown = mutableListOf<String>().also { texts((dialog?.window ?: activity.window).decorView, it) }
            val destination = activity.navController.currentDestination
            val screen = (destination?.let { activity.resources.getResourceEntryName(it.id) } ?: "?") +
                (if (dialog != null) " + dialog" else "") + ": " + shown.joinToString(" | ")
            // Prints only when the screen line changes, so repeated polls stay quiet.
            if (screen != last) println(screen).also { last = screen }
            // This view on the splash screen marks the terms dialog; clicking it stands for AGREE.
            if (dialog?.findViewById<View>(R.id.top_background_view) != null && destination?.id == R.id.lowSplashFragment) {
                println("(user taps AGREE)")
                dialog.findViewById<View>(R.id.top_background_view).performClick()
            }
            // The exit button marks the network-error popup, one of the two end states.
            if (dialog?.findViewById<View>(R.id.exitButton) != null) break
            // Home ends the run only after more than 1500 ms from when it was first seen without a
            // dialog, so a popup that shows soon after can still be caught.
            if (destination?.id == R.id.homeFragment && dialog == null) {
                if (homeSince == 0L) homeSince = System.currentTimeMillis()
                if (System.currentTimeMillis() - homeSince > 1500) break
            }
        }
        backend?.stop()
    }
}
