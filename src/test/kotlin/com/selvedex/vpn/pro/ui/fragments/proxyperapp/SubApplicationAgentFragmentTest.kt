/*
 * Robolectric tests for the per-app proxy screen opened from settings, with a local backend and a
 * login set up per test. install registers packages with the shadow package manager, so the list
 * has two known apps. openPerApp clicks the settings button, then waits until the adapter and the
 * laid-out rows both number at least two. labels idles the main looper before reading, so pending
 * list updates such as a search filter are applied first. Selections and switches are checked in
 * the default shared preferences.
 */
package com.selvedex.vpn.pro.ui.fragments.proxyperapp

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubApplicationAgentFragmentTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = startBackend()
        login()
    }

    @After
    fun tearDown() = backend.stop()

    private fun install(pkg: String, label: String) = shadowOf(getBaseApplication().packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        // nonLocalizedLabel gives each app its display label without a string resource.
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })

    private fun RecyclerView.labels(): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        // Only attached children are read, in screen order.
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.appName).text.toString() }
    }

    private fun HomeActivity.openPerApp(): RecyclerView {
        findViewById<View>(R.id.tertiaryButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // Both counts are needed: the adapter can hold the items before RecyclerView has laid out
        // child views, and labels reads the children.
        waitUntil { (list.adapter?.itemCount ?: 0) >= 2 && list.childCount >= 2 }
        return list
    }

    @Test
    fun listsSearchesAndStoresTheSwitchesAndTwoSelectedApps() {
        install("org.example.zulu", "Zulu Chat")
        install("org.example.alpha", "alpha Mail")
        val activity = launchAt(R.id.settingFragment)
        var list = activity.openPerApp()
        val labels = list.labels()
        assertTrue(labels.containsAll(listOf("alpha Mail", "Zulu Chat")))
        // "alpha Mail" before "Zulu Chat" rules out a plain code-point sort, where 'Z' (90) comes
        // before 'a' (97).
        assertTrue(labels.indexOf("alpha Mail") < labels.indexOf("Zulu Chat"))

        val search = activity.findViewById<EditText>(R.id.searchInput)
        // The upper-case "MAIL" still matches "alpha Mail", so the search ignores case.
        search.setText("MAIL")
        assertEquals(listOf("alpha Mail"), list.labels())
        // The shared package prefix matches both apps, so the search covers package names too.
        search.setText("org.example.")
        assertEquals(listOf("alpha Mail", "Zulu Chat"), list.labels())
        (0..1).forEach { list.getChildAt(it).performClick() }
        // A click on each switch turns it on, as the prefs check below expects both to be true.
        activity.findViewById<View>(R.id.perAppSwitch).performClick()
        activity.findViewById<View>(R.id.bypassSwitch).performClick()

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The apps are stored as a set of package names, so their order does not matter.
        assertEquals(setOf("org.example.alpha", "org.example.zulu"), prefs.getStringSet("pref_per_app_proxy_set", null))
        assertTrue(prefs.getBoolean("pref_per_app_proxy", false) && prefs.getBoolean("pref_bypass_apps", false))

        // Reopened: the selected apps come first, ticked.
        activity.findViewById<View>(R.id.backButton).performClick()
        // Going back and reopening builds the list again from what was stored.
        shadowOf(Looper.getMainLooper()).idle()
        list = activity.openPerApp()
        // Only the first two rows are checked, because other installed apps may follow them.
        assertEquals(listOf("alpha Mail", "Zulu Chat"), list.labels().take(2))
        assertTrue((0..1).all { list.getChildAt(it).findViewById<CheckBox>(R.id.checkBox).isChecked })
    }
}
