/*
 * Robolectric tests for the plan purchase screen and for OrderCheckService, with a local backend
 * started and a login made before each test. openPlans launches at the payment destination, takes
 * the PaymentFragment from the nav host's child fragments and waits until the price text is
 * filled. Purchases go through BillingConnection: a test may switch its paid answer on, and
 * tearDown always switches it back off, so tests that set nothing get unpaid purchases. Tests then
 * read rows, the selected plan, toasts, dialogs, started services and stored values.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import backend.BackendServer
import billing.BillingConnection
import com.google.gson.Gson
import com.obrovan.model.packages.Package
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.launchAt
import com.selvedex.vpn.pro.login
import com.selvedex.vpn.pro.services.OrderCheckService
import com.selvedex.vpn.pro.startBackend
import com.selvedex.vpn.pro.waitUntil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PaymentFragmentTest {
    private lateinit var backend: BackendServer
    /**
     * This is a getter, so each use fetches the application again rather than keeping one from
     * construction.
     */
    private val app get() = getBaseApplication()

    @Before
    fun setUp() {
        backend = startBackend()
        login()
    }

    @After
    fun tearDown() {
        // Resetting the paid answer here keeps a paid setting from one test out of the next. The
        // unpaid test depends on that.
        BillingConnection.answerPaid(false)
        backend.stop()
    }

    /** The screen posts delayed work, so the looper's clock moves on while waiting. */
    private fun settle(done: () -> Boolean) =
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    private fun openPlans(): PaymentFragment {
        // The launched activity's nav host holds the screen as its first child fragment.
        val host = launchAt(R.id.paymentFragment).supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        val fragment = host.childFragmentManager.fragments.first() as PaymentFragment
        // Empty price text means the plans are not shown yet. Returning earlier would leave the
        // row reads with nothing to read.
        settle { fragment.binding.priceText.text.isNotEmpty() }
        return fragment
    }

    /**
     * This reads the given TextView from each child of planList, in child order.
     */
    private fun PaymentFragment.rows(id: Int) = (0 until binding.planList.childCount)
        .map { binding.planList.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** How many of the service's poll tasks wait on the main looper. */
    private fun pendingPolls(service: OrderCheckService): Int {
        // The main MessageQueue keeps pending messages as a private linked list (mMessages, then
        // next). Reflection walks that list because it has no public listing.
        var msg: Message? = ReflectionHelpers.getField(Looper.getMainLooper().queue, "mMessages")
        var count = 0
        while (msg != null) {
            // === compares the Runnable instance, so only posts of this service's pollTask are
            // counted.
            if (msg.callback === service.pollTask) count++
            msg = ReflectionHelpers.getField(msg, "next")
        }
        return count
    }

    @Test
    fun backendPlansShowStorePricesWithTheYearlyPlanPreselected() {
        val fragment = openPlans()
        // The three backend plans appear in their order. Each row price reads like "$ 9.99", while
        // the summary for the same amount reads "9.99 USD".
        assertEquals(listOf("1 Month", "1 Quarter", "1 Year"), fragment.rows(R.id.title))
        assertEquals(listOf("$ 9.99", "$ 24.99", "$ 59.99"), fragment.rows(R.id.price))
        // With no stored list, the yearly plan starts selected.
        assertEquals("vpn_yearly", fragment.currentlySelectedPlan)
        assertEquals("59.99 USD", fragment.binding.priceText.text.toString())
        // Loading also saves the list under purchase_package_list. The quarterly id appearing in
        // the saved JSON proves that.
        assertTrue(app.settingsStorage.decodeString("purchase_package_list")!!.contains("vpn_quarterly"))

        // Clicking the first row selects monthly, and the summary follows to 9.99 USD.
        fragment.binding.planList.getChildAt(0).performClick()
        settle { fragment.currentlySelectedPlan == "vpn_monthly" }
        assertEquals("9.99 USD", fragment.binding.priceText.text.toString())
    }

    @Test
    fun storedPlansAreUsedAndTheYearlyTitleWinsOverTheRecommendedFlag() {
        // A saved list is shown instead of the backend's: two rows, not three. Monthly has
        // recommend "1" and yearly "0", yet yearly is still the one selected. The stored "$9.99"
        // is shown as "$ 9.99".
        app.settingsStorage.encode("purchase_package_list", """[
            {"productId":"vpn_monthly","title":"月度","price":"$9.99","recommend":"1","deviceNum":3},
            {"productId":"vpn_yearly","title":"年度","price":"$59.99","recommend":"0","deviceNum":5}]""")
        val fragment = openPlans()
        assertEquals(listOf("$ 9.99", "$ 59.99"), fragment.rows(R.id.price))
        assertEquals("vpn_yearly", fragment.currentlySelectedPlan)
        assertEquals("59.99 USD", fragment.binding.priceText.text.toString())
    }

    @Test
    fun aNewPlanListTakesThePlaceOfTheShownOne() {
        val fragment = openPlans()
        // Setting packagesFlow replaces the shown rows. The weekly price "1.99" has no "$", yet it
        // appears as "$ 1.99".
        fragment.viewModel.packagesFlow.value = Gson().fromJson("""[
            {"productId":"vpn_weekly","title":"1 Week","price":"1.99","recommend":"0","deviceNum":1},
            {"productId":"vpn_monthly","title":"1 Month","price":"$9.99","recommend":"0","deviceNum":3},
            {"productId":"vpn_quarterly","title":"1 Quarter","price":"$24.99","recommend":"0","deviceNum":3}]""",
            Array<Package>::class.java).toList()
        settle { "1 Week" in fragment.rows(R.id.title) }
        assertEquals(listOf("1 Week", "1 Month", "1 Quarter"), fragment.rows(R.id.title))
        assertEquals(listOf("$ 1.99", "$ 9.99", "$ 24.99"), fragment.rows(R.id.price))
        // Every entry has recommend "0", so no row may show the badge.
        assertTrue((0 until 3).none { fragment.binding.planList.getChildAt(it).findViewById<View>(R.id.recommendBadge).isVisible })
    }

    @Test
    fun unpaidPurchaseShowsTheFailureAndGrantsNoVip() {
        val fragment = openPlans()
        // The paid answer is off here, so the billing flow reports the payment as not done.
        fragment.binding.buyButton.performClick()
        settle { ShadowToast.getTextOfLatestToast() == "The payment was not completed." }
        assertFalse(fragment.binding.progressBar.isVisible)
        // No service start is recorded after a failed payment.
        assertNull(shadowOf(app).nextStartedService)
        // isVip is checked after a new login, not on the state the failed purchase left.
        login()
        assertFalse(app.isVip())
    }

    @Test
    fun paidPurchaseIsReportedCheckedAndRefreshesTheLogin() {
        val fragment = openPlans()
        BillingConnection.answerPaid(true)
        fragment.binding.buyButton.performClick()
        // The purchase is treated as finished once the latest dialog has an okBtn.
        settle { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.okBtn) != null }
        assertTrue(app.isVip())
        assertFalse(fragment.binding.progressBar.isVisible)

        // Robolectric only records the service start, so the test builds OrderCheckService from
        // the recorded intent. The intent carries the selected yearly plan.
        val order = shadowOf(app).nextStartedService
        assertEquals("vpn_yearly", order.getStringExtra("plan_id"))
        Robolectric.buildService(OrderCheckService::class.java, order).create().startCommand(0, 1)
        // This waits for is_payment_attempted to become "2". settle keeps advancing the clock
        // through the service's delayed polls.
        settle { app.mainStorage.decodeString("is_payment_attempted") == "2" }
        assertTrue(app.mainStorage.decodeBool("PAYMENT_JUST_SUCCESS", false))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.selvedex.vpn.PAYMENT_SUCCESS" })
    }

    @Test
    fun aSecondStartWhilePollingKeepsOnePollChain() {
        // The service is started with no intent and run until the looper is idle. It is then
        // started again while its poll is queued.
        val controller = Robolectric.buildService(OrderCheckService::class.java).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        controller.startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one queued pollTask may remain. If the second start posted another poll, there
        // would be two chains.
        assertEquals(1, pendingPolls(controller.get()))
    }
}
