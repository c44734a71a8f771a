package com.selvedex.vpn.pro.ui.fragments.devices

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoggedInDevicesFragmentTest {
    private lateinit var backend: BackendServer

    @Before
    fun setUp() {
        backend = startBackend()
    }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun listsTheDevicesAndRemovesAnotherOneAfterThePopup() {
        // vip@example.com already has one device; it logs in here from two more.
        for (id in listOf("phone-a", "phone-b")) {
            // Set before each login call so that login uses this device id.
            getBaseApplication().settingsStorage.encode("DEVICE_ID", id)
            login("vip@example.com", "VipPass123")
        }
        val activity = launchAt(R.id.loggedInDevicesFragment)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val count = activity.findViewById<TextView>(R.id.countText)
        // findViewHolderForAdapterPosition is non-null only for laid-out rows, so row() is called
        // only after the wait.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        waitUntil { count.text == "3" && list.childCount == 3 }
        // Row 0 is the device the backend held before, shown with its stored date and model.
        assertEquals("2025-01-10", row(0).findViewById<TextView>(R.id.timeText).text.toString())
        assertEquals("Google Pixel 7", row(0).findViewById<TextView>(R.id.deviceDetailText).text.toString())
        // phone-b, the device asking, is the last row and has no delete button.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { row(it).findViewById<View>(R.id.deleteButton).visibility })

        // Row 1 is phone-a; delete only opens the popup, and deleteBtn confirms it.
        row(1).findViewById<View>(R.id.deleteButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.deleteBtn).performClick()
        waitUntil { count.text == "2" && list.childCount == 2 }
        // The two remaining devices keep their order.
        assertEquals(listOf("seed-pixel-7", "phone-b"), backend.deviceIdsOf("vip@example.com"))
    }
}
