package unnamed

import android.content.SharedPreferences

/**
 * The routing mode (0..3) as an int, in the preferences RoutingModeFragment gives it.
 */
object RoutingPrefs {
    var prefs: SharedPreferences? = null

    fun setRoutingMode(mode: Int) {
        // Does nothing until prefs is set.
        prefs?.edit()?.putInt("routing_mode", mode)?.apply()
    }
}
