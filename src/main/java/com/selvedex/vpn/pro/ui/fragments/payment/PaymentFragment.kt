/*
 * Loads the plans, starts a store billing connection for their product ids, and turns store
 * callbacks into backend calls. loadPlans prefers the plan list stored as JSON and falls back to
 * the network; showPlans passes the result to handlePlansList and applyPlansData. initData reads
 * the view model's packagesFlow, so those packages must be there first or no connection is made.
 * The buy button needs both a selected plan and a live connection. The billing listener sends a
 * paid product to reportPurchase and a failure to PurchaseFailedReporter, and onDestroyView ends
 * the connection.
 */
package com.selvedex.vpn.pro.ui.fragments.payment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import billing.BillingConnection
import com.google.gson.Gson
import com.obrovan.model.EmptyData
import com.obrovan.model.packages.IAppRes
import com.obrovan.model.packages.Package
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.PaymentServiceManager
import com.obrovan.utils.baseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentPaymentBinding
import com.selvedex.vpn.pro.databinding.PopupPurchaseSuccessBinding
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.ui.fragments.payment.adapter.PlansAdapter
import com.selvedex.vpn.pro.viewmodel.PackageListViewModel
import kotlinx.coroutines.launch
import unnamed.IapPrice

/**
 * The plans screen: the plans from /api/iap (or the stored list) with the store's prices, the
 * recommended or yearly plan preselected, the purchase through the store's billing connection and,
 * once the store answers paid, the report to the backend, the order check, the login refresh and
 * the success popup.
 */
class PaymentFragment : Fragment() {

    lateinit var binding: FragmentPaymentBinding
    val viewModel: PackageListViewModel by viewModels()
    /**
     * The adapter lives as long as the fragment, not its view; onViewCreated attaches it to each
     * new list.
     */
    private val plansAdapter = PlansAdapter()
    /**
     * Mirrors the list last given to updateUIWithPackages, and is what currentlySelectedPlan
     * searches. It starts empty, so a selection made before any plans arrive marks row 0.
     */
    private var plans: List<Package> = emptyList()
    private var billingConnection: BillingConnection? = null

    /** The chosen plan's product id; the list marks it. */
    var currentlySelectedPlan: String? = null
        set(value) {
            field = value
            // An id that is not in plans gives -1 from indexOfFirst, and coerceAtLeast turns that
            // into 0. For example, with plans [a, b] and value c, row a is marked. The whole list
            // is redrawn because the previously marked row is not tracked.
            plansAdapter.lastSelectedItem = plans.indexOfFirst { it.productId == value }.coerceAtLeast(0)
            plansAdapter.notifyDataSetChanged()
        }

    private val billingListener = object : BillingConnection.Listener {
        override fun onPricesUpdated(iapKeyPrices: Map<String, List<IapPrice>>) {
            // Store callbacks are moved into lifecycleScope, so the price handling runs on the
            // main thread and is cancelled with the fragment.
            lifecycleScope.launch {
                this@PaymentFragment.onPricesUpdated(iapKeyPrices)
                collectPrices(iapKeyPrices, ArrayList())
            }
        }

        override fun onProductPurchased(productId: String, purchaseToken: String) {
            reportPurchase(productId, purchaseToken)
        }

        override fun onPurchaseFailed(productId: String, responseCode: Int) {
            // Keeps the store's response code as the error code, but replaces the store's message
            // with a generic localized one.
            val error = ErrorModel(responseCode, getString(R.string.payment_failed))
            lifecycleScope.launch { PurchaseFailedReporter(this@PaymentFragment, error).execute() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).bottomUIController(false)
        binding.planList.layoutManager = LinearLayoutManager(requireContext())
        binding.planList.adapter = plansAdapter
        plansAdapter.setOnItemClick { plan, _ ->
            currentlySelectedPlan = plan.productId
            // The price shown is the plan's own price field with a USD unit, not a price from the
            // store.
            binding.priceText.text = "${plan.price} ${getString(R.string.unit_usd)}"
        }
        binding.backButton.setOnClickListener { PaymentBackNavigation(this).invoke() }
        binding.buyButton.setOnClickListener { purchase() }
        loadPlans()
    }

    override fun onDestroyView() {
        // billingConnection still points at the ended connection afterwards, until initData
        // replaces it.
        billingConnection?.endConnection()
        super.onDestroyView()
    }

    /**
     * The stored plan list when there is one, otherwise the backend's.
     */
    private fun loadPlans() {
        // A missing entry is parsed from an empty string, which Gson turns into null. The
        // isNullOrEmpty check below therefore covers a missing entry, null and an empty array
        // alike.
        val stored = Gson().fromJson(
            baseApplication.settingsStorage.decodeString("purchase_package_list") ?: "", Array<Package>::class.java
        )
        if (!stored.isNullOrEmpty()) {
            showPlans(IAppRes().apply { packages = stored.toList() })
            return
        }
        NetUtils.packageList(object : GOutputNetCallback<IAppRes> {
            override fun onSuccess(data: IAppRes?, msg: String?) {
                // The request may answer after the fragment has gone, so results are applied only
                // while it is added.
                if (isAdded) showPlans(data)
            }

            override fun onFailed(errorModel: ErrorModel) {
                if (isAdded) lifecycleScope.launch { showPlansErrorWhenStarted(errorModel) }
            }
        })
    }

    private fun showPlans(data: IAppRes?) {
        // An empty package list is passed on as null, so handlePlansList gets the same value for
        // no data and for an empty list.
        handlePlansList(data?.packages?.ifEmpty { null })
        applyPlansData(data)
    }

    /**
     * Connects the store for the published plans; their prices come back to the billing listener.
     */
    fun initData() {
        // With no packages in the view model there is nothing to query. In that case no connection
        // is made, and purchase stays a no-op because it needs billingConnection.
        val productIds = viewModel.packagesFlow.value?.map { it.productId } ?: return
        billingConnection = BillingConnection(requireContext(), productIds).apply { startConnection(billingListener) }
    }

    fun updateUIWithPackages(list: List<Package>) {
        // Keeps a copy, so later changes to the caller's list cannot shift the index lookup in
        // currentlySelectedPlan.
        plans = list.toList()
        plansAdapter.initData(list)
    }

    private fun purchase() {
        // With no selected plan or no connection, the tap does nothing and no progress bar is
        // shown.
        val plan = currentlySelectedPlan ?: return
        val connection = billingConnection ?: return
        showProgress(true)
        connection.purchase(requireActivity(), plan)
    }

    /**
     * Reports the paid purchase so the backend grants the membership, then checks the order and
     * logs in again for the new login data.
     */
    private fun reportPurchase(productId: String, purchaseToken: String) {
        val param = BaseParam().apply {
            put("productId", productId)
            put("purchaseToken", purchaseToken)
        }
        NetUtils.purchaseResponse(param, object : GOutputNetCallback<EmptyData> {
            override fun onSuccess(data: EmptyData?, msg: String?) {
                // A detached fragment skips the polling and the login refresh, since
                // requireContext would throw.
                if (!isAdded) return
                // A new attempt, so the order check does not stop on an earlier payment's "2".
                baseApplication.mainStorage.encode("is_payment_attempted", "1")
                PaymentServiceManager.startPaymentPolling(requireContext(), productId)
                PaymentLoginRequest(BaseParam(), this@PaymentFragment).execute()
            }

            override fun onFailed(errorModel: ErrorModel) {
                // A backend rejection is reported the same way as a store failure.
                lifecycleScope.launch { PurchaseFailedReporter(this@PaymentFragment, errorModel).execute() }
            }
        })
    }

    fun showProgress(show: Boolean) {
        binding.progressBar.isVisible = show
    }

    /**
     * The dialog cannot be cancelled with back or by tapping outside, so onClose runs only through
     * the OK button.
     */
    fun showPopupPaymentSuccess(onClose: () -> Unit) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        val popupBinding = PopupPurchaseSuccessBinding.inflate(layoutInflater)
        dialog.setContentView(popupBinding.rootView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupBinding.okBtn.setOnClickListener {
            dialog.dismiss()
            onClose()
        }
        dialog.show()
    }
}
