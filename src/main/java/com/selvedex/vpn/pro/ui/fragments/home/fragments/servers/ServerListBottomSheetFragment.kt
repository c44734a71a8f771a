/*
 * Shows a bottom sheet listing server nodes and sends a tapped item either to an upgrade popup or
 * to a connect-and-navigate action. onViewCreated runs initView, initData, getNodeList and
 * initClickListener in that order. The list comes from JSON kept in settingsStorage under
 * "server_list", from a process-wide 30-second cache in the companion object, or from
 * NetUtils.getNodeList. A network success writes to all three places and to viewModel.nodeList.
 * The flags isNetworkRequestInProgress and isResourcesReleased stop late callbacks from touching
 * the view after onDestroyView.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.servers

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrovan.model.NodeItemData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.net.NodeData
import com.obrovan.utils.baseApplication
import com.obrovan.utils.toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentServerListBottomSheetBinding
import com.selvedex.vpn.pro.databinding.UpdatePackagePopupNewBinding
import com.selvedex.vpn.pro.ui.fragments.home.fragments.adapters.CountryAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import com.selvedex.vpn.pro.viewmodel.NodeListViewModel

class ServerListBottomSheetFragment : BottomSheetDialogFragment() {

    private var _binding: FragmentServerListBottomSheetBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, which sets _binding to null; reading it
     * outside that window throws.
     */
    private val binding get() = _binding!!
    /**
     * Set just before the network call and cleared in both callbacks, in the outer catch and in
     * onDestroyView; while true, getNodeList returns at once.
     */
    private var isNetworkRequestInProgress = false
    /**
     * Set by onDestroyView after cleanup and set back to false in onCreateView, so a recreated
     * view can load again while callbacks from the old view return early.
     */
    private var isResourcesReleased = false

    private val viewModel by viewModels<NodeListViewModel>()
    /**
     * The adapter is a field, so it outlives each view; onDestroyView removes its click callbacks
     * for that reason.
     */
    val countryAdapter = CountryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply custom theme for bottom sheet dialog
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentServerListBottomSheetBinding.inflate(layoutInflater, container, false)
        isResourcesReleased = false
        return binding.root
    }

    /**
     * Both failure paths are swallowed, so an item tap never crashes the sheet even if navigation
     * or dismiss throws.
     */
    private fun changeFragment() {
        try {
            if (!isAdded || isDetached) return

            dismiss()
            // The "startConnect" flag is passed to the connected screen as a navigation argument.
            findNavController().navigate(R.id.action_homeFragment_to_mainConnectedFragment, bundleOf("startConnect" to true))
        } catch (e: Exception) {
            // Fallback: just dismiss if navigation fails
            try {
                dismiss()
            } catch (e2: Exception) {
                // Ignore if dismiss also fails
            }
        }
    }

    /**
     * A cache hit means fetched at 100000 ms and asked at 125000 ms (25000 < 30000), so the cached
     * list is used; at 131000 ms the request goes to the network.
     */
    private fun getNodeList() {
        if (!isAdded || isDetached || isResourcesReleased) return
        
        // Prevent multiple simultaneous network requests
        if (isNetworkRequestInProgress) return
        
        // Use cached data if available and recent
        val currentTime = System.currentTimeMillis()
        if (lastNodeListData != null && (currentTime - lastDataFetchTime) < CACHE_VALIDITY_MS) {
            try {
                binding.progressBar.visibility = View.GONE
                countryAdapter.initData(lastNodeListData!!)
                // A new ArrayList is built so the view model holds its own list instance rather
                // than the companion's.
                viewModel.nodeList.value = ArrayList(lastNodeListData!!)
            } catch (e: Exception) {
                // Silent error handling for cached data
            }
            return
        }
        
        try {
            isNetworkRequestInProgress = true
            binding.progressBar.visibility = View.VISIBLE
            
            // The in-progress flag is cleared before the attachment check in each callback, so a
            // reply that arrives after the sheet closes still unblocks later requests.
            NetUtils.getNodeList(object : GOutputNetCallback<NodeData> {
                override fun onFailed(errorModel: ErrorModel) {
                    isNetworkRequestInProgress = false
                    
                    if (!isAdded || isDetached || isResourcesReleased) return
                    
                    try {
                        binding.progressBar.visibility = View.GONE
                        if (isAdded) {
                            requireContext().toast(errorModel.message)
                        }
                    } catch (e: Exception) {
                        // Silent error handling for UI updates
                    }
                }

                override fun onSuccess(t: NodeData?, msg: String?) {
                    isNetworkRequestInProgress = false
                    
                    if (!isAdded || isDetached || isResourcesReleased) return
                    
                    try {
                        binding.progressBar.visibility = View.GONE
                        // A null payload only hides the progress bar and leaves the adapter and
                        // cache as they were.
                        t?.let { nodeData ->
                            val itemsData = getItemsData(nodeData)
                            // Cache the data for future use
                            updateCache(itemsData)
                            // initData reads this stored JSON the next time the sheet opens.
                            baseApplication.settingsStorage.encode("server_list", Gson().toJson(itemsData))
                            countryAdapter.initData(itemsData)
                            viewModel.nodeList.value = itemsData
                        }
                    } catch (e: Exception) {
                        // Silent error handling for UI updates
                    }
                }
            })
        } catch (e: Exception) {
            // Covers a synchronous throw from NetUtils.getNodeList, which would otherwise leave
            // the flag stuck at true.
            isNetworkRequestInProgress = false
            try {
                binding.progressBar.visibility = View.GONE
            } catch (e2: Exception) {
                // Silent error handling for UI updates
            }
        }
    }

    private fun initClickListener() {
        countryAdapter.setOnItemClicked {
            // Expiry is checked at tap time, not at bind time, so it reflects the current package
            // state.
            if (baseApplication.isExpired()) updatePackagePopUp() else changeFragment()
        }

        binding.upgradeButton.setOnClickListener {
            findNavController().navigate(R.id.action_serversFragment_to_pricingFragment)
        }

        countryAdapter.setShowUpdatePopup {
            updatePackagePopUp()
        }
    }

    private fun initView() {
        val loginData = baseApplication.getLoginData()
        
        // A null loginData only shows the banner when the package is expired.
        if (loginData?.userType == "free" || baseApplication.isExpired()) {
            binding.upgradeLayout.visibility = View.VISIBLE
        } else {
            binding.upgradeLayout.visibility = View.GONE
        }

        binding.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = countryAdapter
            // Reuses the divider decoration defined in ServersFragment.
            val divider = ServersFragment.MemberItemDecoration()
            addItemDecoration(divider)
        }
    }

    private fun initData() {
        if (!isAdded || isDetached) return
        
        // A stored list is shown at once, and getNodeList still runs afterwards and stores what it
        // fetches; the nodeList collector is only started when nothing is stored.
        val data = baseApplication.settingsStorage.decodeString("server_list") ?: ""
        if (data.isNotEmpty()) {
            binding.progressBar.visibility = View.GONE
            // An empty JSON array leaves the adapter untouched. Malformed JSON throws here, and
            // onViewCreated catches it and dismisses the sheet.
            val cacheList = Gson().fromJson(data, Array<NodeItemData>::class.java).toList()
            if (cacheList.isNotEmpty()) {
                countryAdapter.initData(cacheList)
            }
        } else {
            // This collector runs in the fragment's lifecycleScope, not the view's, and it skips
            // nulls such as the one onDestroyView writes.
            lifecycleScope.launch {
                viewModel.nodeList.collectLatest { newData ->
                    if (isAdded && !isDetached && newData != null) {
                        countryAdapter.initData(newData)
                        baseApplication.settingsStorage.encode("server_list", Gson().toJson(newData))
                    }
                }
            }
        }
    }

    /**
     * The auto entry is always first. With three vip nodes the result has four items, and with
     * null vip it has only the auto entry.
     */
    fun getItemsData(nodeData: NodeData): ArrayList<NodeItemData> {
        val newData = arrayListOf<NodeItemData>()
        newData.add(baseApplication.getAutoModel())
        val vip = nodeData.vip
        if (vip != null) {
            newData.addAll(vip)
        }
        return newData
    }

    /**
     * Copies each country's delayTime from nodesByCountry onto every node with a matching
     * countryName; the cost is map size times list size.
     */
    private fun testAllTcp(tempData: ArrayList<NodeItemData>) {
        val nodesByCountry = baseApplication.nodesByCountry
        for (item in nodesByCountry) {
            for (nodeData in tempData) {
                if (item.key == nodeData.countryName) {
                    nodeData.delayTime = item.value.delayTime
                }
            }
        }
    }

    /**
     * The adapter must be attached before any data arrives, and the stored list is shown before
     * the network refresh. Any exception during setup dismisses the sheet.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            initView()
            initData()
            getNodeList()
            initClickListener()
        } catch (e: Exception) {
            // If setup fails, dismiss the fragment
            try {
                dismiss()
            } catch (e2: Exception) {
                // Ignore if dismiss also fails
            }
        }
    }

    /**
     * The popup fills the screen and ignores back presses and outside taps, so only the two click
     * handlers below close it.
     */
    fun updatePackagePopUp() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val dialogBinding = UpdatePackagePopupNewBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.rootView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // A tap on the background container closes the popup without navigating.
        dialogBinding.popupContainer.setOnClickListener {
            binding.root.alpha = 1f
            dialog.dismiss()
        }
        // The icon opens the pricing screen, then closes the popup.
        dialogBinding.iconView.setOnClickListener {
            binding.root.alpha = 1f
            findNavController().navigate(R.id.action_serversFragment_to_pricingFragment)
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Runs on each start, after the dialog exists, because design_bottom_sheet is only found
     * inside the dialog's view.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog as BottomSheetDialog?
        dialog?.setCanceledOnTouchOutside(true)
        val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val displayMetrics = resources.displayMetrics
        
        if (bottomSheet != null) {
            // Use 75% of the screen height
            val desiredHeight = (displayMetrics.heightPixels * 0.75).toInt()
            
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = desiredHeight
            bottomSheet.layoutParams = layoutParams
            
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            // The peek height equals the full height, and collapsing is skipped, so the sheet is
            // either fully shown or hidden.
            BottomSheetBehavior.from(bottomSheet).peekHeight = desiredHeight
            BottomSheetBehavior.from(bottomSheet).skipCollapsed = true
            BottomSheetBehavior.from(bottomSheet).isHideable = true
            
            // Fade and scale the sheet in
            bottomSheet.alpha = 0f
            bottomSheet.scaleX = 0.9f
            bottomSheet.scaleY = 0.9f
            bottomSheet.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .start()
            
            // Dismiss the fragment once the sheet is hidden
            BottomSheetBehavior.from(bottomSheet).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // A drag-down to STATE_HIDDEN is turned into a fragment dismiss, so the dialog
                // does not stay open with an invisible sheet.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss()
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    /**
     * Cleanup runs at most once per view, guarded by isResourcesReleased. super.onDestroyView is
     * always reached through finally.
     */
    override fun onDestroyView() {
        try {
            if (!isResourcesReleased) {
                // Reset the request flag
                isNetworkRequestInProgress = false
                
                // Drop adapter callbacks
                try {
                    countryAdapter.setOnItemClicked(null)
                    countryAdapter.setShowUpdatePopup(null)
                } catch (e: Exception) {
                    // Silent error handling for cleanup
                }
                
                // Clear viewModel data
                try {
                    // The null clears the view model's list, and the initData collector ignores
                    // it.
                    viewModel.nodeList.value = null
                } catch (e: Exception) {
                    // Silent error handling for cleanup
                }
                
                isResourcesReleased = true
            }
            _binding = null
        } catch (e: Exception) {
            // Silent error handling for cleanup
        } finally {
            super.onDestroyView()
        }
    }
    
    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        /**
         * Window during which getNodeList reuses lastNodeListData instead of making a new request.
         */
        private const val CACHE_VALIDITY_MS = 30000L // 30 seconds
        /**
         * Held in the companion, so it is shared by every instance in the process and survives the
         * sheet being closed.
         */
        var lastNodeListData: List<NodeItemData>? = null
            private set
        var lastDataFetchTime: Long = 0L
            private set
        
        /**
         * Stamps the current time with the data; getNodeList compares against this stamp to judge
         * freshness.
         */
        fun updateCache(data: List<NodeItemData>) {
            lastNodeListData = data
            lastDataFetchTime = System.currentTimeMillis()
        }
    }
}
