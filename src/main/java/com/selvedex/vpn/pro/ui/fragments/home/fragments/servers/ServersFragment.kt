/*
 * Shows the list of server nodes in a RecyclerView and sends the user back to the home screen with
 * a connect request when one is picked. The list comes from the bottom sheet's shared cache if it
 * is under 30 seconds old, otherwise from NetUtils, and each fetched list is saved as JSON under
 * "server_list" in settingsStorage so initData can reload it later. Views are built in order:
 * onCreateView inflates the binding, then onViewCreated runs initView, initClickListener and
 * initData. The flags isNetworkRequestInProgress and isResourcesReleased are shared by the network
 * callbacks and onDestroyView, so late callbacks never touch a released binding.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.servers

import android.app.Dialog
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrovan.model.NodeItemData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.net.NodeData
import com.obrovan.utils.getBaseApplication
import com.google.gson.Gson
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentServersBinding
import com.selvedex.vpn.pro.databinding.UpdatePackagePopupNewBinding
import com.selvedex.vpn.pro.ui.fragments.home.fragments.adapters.CountryAdapter
import com.selvedex.vpn.pro.viewmodel.NodeListViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ServersFragment : Fragment() {

    private var _binding: FragmentServersBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why every async path
     * checks isResourcesReleased first.
     */
    private val binding get() = _binding!!
    private val viewModel: NodeListViewModel by viewModels()
    /**
     * Stops a second request from starting while one is pending; it is cleared in both callbacks,
     * on a synchronous throw and in onDestroyView.
     */
    private var isNetworkRequestInProgress = false
    /**
     * False from onCreateView until the first onDestroyView sets it true, so cleanup runs once per
     * view.
     */
    internal var isResourcesReleased = false
    /**
     * Kept so onDestroyView can dismiss a dialog that is still showing.
     */
    private var upgradeDialog: Dialog? = null
    
    /**
     * Pops this fragment, then opens mainHomeFragment with startConnect set to true; it does
     * nothing once the view is released, and any navigation exception is swallowed.
     */
    private fun changeFragment() {
        if (!isAdded || isDetached || isResourcesReleased) {
            return
        }

        try {
            findNavController().popBackStack()
            val bundle = Bundle()
            bundle.putBoolean("startConnect", true)
            findNavController().navigate(R.id.mainHomeFragment, bundle)
        } catch (_: IllegalStateException) {
            // navigation failures are ignored
        } catch (_: IllegalArgumentException) {
            // navigation failures are ignored
        } catch (_: Exception) {
            // navigation failures are ignored
        }
    }

    /**
     * Lives as long as the fragment, not the view, so onDestroyView clears its callbacks and
     * initClickListener sets them again for each new view.
     */
    var countryAdapter = CountryAdapter()

    private fun getNodeList() {
        // Ensure fragment is still attached
        if (!isAdded || isDetached || isResourcesReleased) {
            return
        }
        
        // Prevent concurrent requests
        if (isNetworkRequestInProgress) {
            return
        }
        
        // Check if we have recent server list data (within last 30 seconds)
        val currentTime = System.currentTimeMillis()
        val cachedServers = ServerListBottomSheetFragment.lastNodeListData
        val lastFetchTime = ServerListBottomSheetFragment.lastDataFetchTime
        
        // Fresh means strictly under 30000 ms: data fetched at 100000 and read at 125000 gives
        // 25000 and uses the cache, while a read at 130000 gives exactly 30000 and goes to the
        // network.
        if (cachedServers != null && (currentTime - lastFetchTime) < 30000) {
            // Use cached data if available and recent
            try {
                binding.progressBar.visibility = View.GONE
                countryAdapter.initData(cachedServers)
                // Wrapped in a new ArrayList so the view model does not hold the same list object
                // as the shared cache.
                viewModel.nodeList.value = ArrayList(cachedServers)
            } catch (e: Exception) {
                // Silently ignore errors
            }
            return
        }
        
        try {
            isNetworkRequestInProgress = true
            binding.progressBar.visibility = View.VISIBLE
            NetUtils.getNodeList(object : GOutputNetCallback<NodeData> {
                override fun onFailed(errorModel: ErrorModel) {
                    // Cleared before the attach check so a response that arrives after the view is
                    // gone still leaves the flag reset.
                    isNetworkRequestInProgress = false
                    if (!isAdded || isDetached || isResourcesReleased) {
                        return
                    }
                    try {
                        binding.progressBar.visibility = View.GONE
                    } catch (e: Exception) {
                        // Silently ignore errors
                    }
                }

                override fun onSuccess(t: NodeData?, e: String?) {
                    isNetworkRequestInProgress = false
                    if (!isAdded || isDetached || isResourcesReleased) {
                        return
                    }
                    try {
                        binding.progressBar.visibility = View.GONE
                        
                        // A null payload leaves the adapter unchanged, but initData below still
                        // runs so stored or view model data can fill it.
                        if (t != null) {
                            val nodeList = getItemsData(t)
                            // Share the fetched list with the bottom sheet's cache
                            ServerListBottomSheetFragment.updateCache(nodeList)
                            // Written before initData runs, so initData finds a non-empty stored
                            // list and reloads the adapter from it.
                            getBaseApplication().settingsStorage.encode("server_list", Gson().toJson(nodeList))
                            countryAdapter.initData(nodeList)
                            viewModel.nodeList.value = nodeList
                        }
                        
                        // Call initData() to setup additional data listeners
                        initData()
                    } catch (e: Exception) {
                        // Silently ignore errors
                    }
                }
            })
        } catch (e: Exception) {
            isNetworkRequestInProgress = false
            try {
                binding.progressBar.visibility = View.GONE
            } catch (ignored: Exception) {
                // Silently ignore errors
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentServersBinding.inflate(layoutInflater, container, false)
        // Reset so the guards let loading and callbacks work again when the view is recreated from
        // the back stack.
        isResourcesReleased = false
        return binding.rootLayout
    }

    /**
     * Each cleanup step has its own try so one failure does not skip the rest; _binding is nulled
     * even when cleanup already ran, and super is always called from finally.
     */
    override fun onDestroyView() {
        try {
            if (!isResourcesReleased) {
                // Reset the in-progress flag
                isNetworkRequestInProgress = false

                try {
                    // Clear adapter callbacks
                    countryAdapter.setOnItemClicked(null)
                    countryAdapter.setShowUpdatePopup(null)
                } catch (_: Exception) {
                    // Ignore callback clearing issues
                }

                try {
                    // Clear ViewModel data
                    viewModel.nodeList.value = null
                } catch (_: Exception) {
                    // Ignore ViewModel clearing issues
                }

                try {
                    // Clear RecyclerView adapter
                    binding.serverList.adapter = null
                } catch (_: Exception) {
                    // Ignore RecyclerView issues
                }

                upgradeDialog?.dismiss()

                isResourcesReleased = true
            }
            _binding = null
        } catch (_: Exception) {
            // Silently ignore any cleanup errors
        } finally {
            super.onDestroyView()
        }
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            initView()
            initClickListener()
            initData()
        } catch (_: Exception) {
            // Ignore initialization errors
        }
    }

    /**
     * The upgrade banner shows for a free user or an expired account. getNodeList runs before the
     * adapter is attached; this works because results go straight to countryAdapter rather than
     * through the RecyclerView.
     */
    private fun initView() {
        val loginModel = getBaseApplication().getLoginData()
        if (loginModel?.userType == "free" || getBaseApplication().isExpired()) {
            binding.upgradeBanner.visibility = View.VISIBLE
        } else {
            binding.upgradeBanner.visibility = View.GONE
        }
        getNodeList()
        val recyclerView = binding.serverList
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = countryAdapter
        // Added to a freshly inflated RecyclerView each time, so decorations do not stack across
        // view recreations.
        recyclerView.addItemDecoration(MemberItemDecoration())
    }

    private fun initClickListener() {
        binding.backButton.setOnClickListener {
            if (isAdded && !isDetached && !isResourcesReleased) {
                try {
                    findNavController().popBackStack()
                } catch (_: IllegalStateException) {
                    // navigation failures are ignored
                } catch (_: IllegalArgumentException) {
                    // navigation failures are ignored
                } catch (_: Exception) {
                    // navigation failures are ignored
                }
            }
        }
        // An expired account gets the upgrade dialog instead of navigation.
        countryAdapter.setOnItemClicked {
            if (getBaseApplication().isExpired()) {
                updatePackagePopUp()
            } else {
                changeFragment()
            }
        }
        binding.navigateButton.setOnClickListener {
            // Unlike the back button, this has no attach check or exception handling.
            findNavController().navigate(R.id.plansMainActivity)
        }
        countryAdapter.setShowUpdatePopup {
            updatePackagePopUp()
        }
    }

    /**
     * Prefers the list stored under "server_list". If nothing is stored, it collects
     * viewModel.nodeList in the view lifecycle scope, so collection stops with the view, and saves
     * each non-null list it receives.
     */
    private fun initData() {
        val storedList =
            getBaseApplication().settingsStorage.decodeString("server_list") ?: ""
        if (storedList.isNotEmpty()) {
            binding.progressBar.visibility = View.GONE
            // Gson parses the JSON array into NodeItemData entries; an empty array leaves the
            // adapter as it was.
            val data = Gson().fromJson(storedList, Array<NodeItemData>::class.java)
            if (data.isNotEmpty()) {
                countryAdapter.initData(data.toList())
            }
        } else {
            // Load node list from viewModel instead
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.nodeList.collectLatest { nodeList ->
                    if (!isAdded || isDetached || isResourcesReleased) {
                        return@collectLatest
                    }
                    try {
                        if (nodeList != null) {
                            countryAdapter.initData(nodeList)
                            getBaseApplication().settingsStorage.encode("server_list", Gson().toJson(nodeList))
                        }
                    } catch (_: Exception) {
                        // Silently ignore errors
                    }
                }
            }
        }
    }

    /**
     * The auto entry from getAutoModel always comes first, followed by the vip nodes: three vip
     * nodes give four items, and a null vip list gives only the auto entry.
     */
    fun getItemsData(nodeData: NodeData): ArrayList<NodeItemData> {
        val arrayList = ArrayList<NodeItemData>()
        arrayList.add(getBaseApplication().getAutoModel())
        nodeData.vip?.let { arrayList.addAll(it) }
        return arrayList
    }

    /**
     * Adds a 100-pixel bottom offset to the last adapter item only, so the end of the list has
     * extra space below it.
     */
    class MemberItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // A view with no view holder maps to -1.
            val position = parent.getChildViewHolder(view)?.adapterPosition ?: -1
            if (position == parent.adapter!!.itemCount - 1) {
                outRect.bottom = 100
            }
        }
    }

    /**
     * Builds a new full-screen dialog with a transparent background on each call; it cannot be
     * cancelled by back or an outside touch and closes only through the two click handlers below.
     */
    fun updatePackagePopUp() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val dialogBinding = UpdatePackagePopupNewBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.rootView)

        dialog.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        dialogBinding.popupContainer.setOnClickListener {
            // Restores the root layout to full opacity when the dialog closes.
            binding.rootLayout.alpha = 1f
            dialog.dismiss()
        }

        dialogBinding.iconView.setOnClickListener {
            binding.rootLayout.alpha = 1f
            dialog.dismiss()
        }

        // Overwrites any earlier reference, so onDestroyView dismisses only the dialog created
        // last.
        upgradeDialog = dialog
        dialog.show()
    }
}
