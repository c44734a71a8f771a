/*
 * Shows four routing-mode cards, highlights the one in use and stores a new mode when a card is
 * tapped. onCreateView inflates the binding, and onViewCreated then calls initView and
 * initClickListener. initView keeps the highlight in step with baseApplication.routeModeFlow. A
 * card tap calls updateRoutingMode, which emits the mode string to that flow, writes it to
 * settingsStorage and to RoutingPrefs as an int, redraws the cards through a callback, and shows a
 * toast chosen by whether V2RayManager reports running. Every method that touches binding needs
 * onCreateView to have set it first.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.settings

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.obrovan.utils.baseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentRoutingModeBinding
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.v2ray.V2RayManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import unnamed.RoutingPrefs

/**
 * Each mode is a string code from "0" to "3", tied to cardMode, iconMode and layoutMode views with
 * the same digit. The card handlers pass the code, and RoutingPrefs receives the same number as an
 * Int.
 */
class RoutingModeFragment : Fragment() {
    /**
     * Assigned only in onCreateView. Any read before that throws
     * UninitializedPropertyAccessException, so the click handlers and the setSelectedCard methods
     * rely on the view having been created.
     */
    private lateinit var binding: FragmentRoutingModeBinding
    
    /**
     * Wires six views to their handlers. Each lambda passes the clicked view on, but none of the
     * handlers reads that argument.
     */
    private fun initClickListener() {
        binding.btnBack.setOnClickListener {
            onBackClick(it)
        }
        
        binding.cardMode0.setOnClickListener {
            onRoutingMode0Click(it)
        }
        
        binding.cardMode1.setOnClickListener {
            onRoutingMode1Click(it)
        }
        
        binding.cardMode2.setOnClickListener {
            onRoutingMode2Click(it)
        }
        
        binding.cardMode3.setOnClickListener {
            onRoutingMode3Click(it)
        }
        
        binding.btnDone.setOnClickListener {
            onToastBackClick(it)
        }
    }
    
    /**
     * Navigates up, then calls bottomUIController(false) on the host. The cast throws if the
     * fragment is not attached to a HomeActivity.
     */
    private fun onBackClick(view: View) {
        findNavController().navigateUp()
        (activity as HomeActivity).bottomUIController(false)
    }
    
    /**
     * Each card handler pairs a mode code with the setter that highlights the same card. A tap on
     * card 2, for example, stores "2" and then runs setSelectedCard2.
     */
    private fun onRoutingMode0Click(view: View) {
        updateRoutingMode("0") { setSelectedCard0() }
    }
    
    private fun onRoutingMode1Click(view: View) {
        updateRoutingMode("1") { setSelectedCard1() }
    }
    
    private fun onRoutingMode2Click(view: View) {
        updateRoutingMode("2") { setSelectedCard2() }
    }
    
    private fun onRoutingMode3Click(view: View) {
        updateRoutingMode("3") { setSelectedCard3() }
    }
    
    /**
     * The Done button stores nothing, because every card tap has already saved its mode. It always
     * shows the short restart toast, whether or not the VPN is running. Unlike onBackClick, it
     * makes no bottomUIController call.
     */
    private fun onToastBackClick(view: View) {
        Toast.makeText(requireContext(), getString(R.string.restart_VPN_to_break_effect), Toast.LENGTH_SHORT).show()
        findNavController().navigateUp()
    }
    
    /**
     * Calls bottomUIController(false) on the host when the view is built, then starts the flow
     * collector. The cast to HomeActivity must succeed here as well.
     */
    private fun initView() {
        (activity as HomeActivity).bottomUIController(false)
        // collectLatest keeps the cards in step with routeModeFlow, both for the value already
        // stored and for later emits. Values other than "0" to "3" leave the highlight unchanged.
        // The collector lives in the view's lifecycleScope, so it ends with the view and each new
        // view starts its own.
        viewLifecycleOwner.lifecycleScope.launch {
            baseApplication.routeModeFlow.collectLatest {
                when(it) {
                    "0" -> {
                        setSelectedCard0()
                    }
                    "1" -> {
                        setSelectedCard1()
                    }
                    "2" -> {
                        setSelectedCard2()
                    }
                    "3" -> {
                        setSelectedCard3()
                    }
                }
            }
        }
    }
    
    /**
     * Highlights card 0 and resets the other three. The selected card gets elevation 20, a
     * blue_100 icon tint, the filled btn_black_12r background and a brown_30 shadow. The others
     * get 0, dark_gray, the btn_securitysettings outline and brown_75. Every card is written on
     * each call, so the result does not depend on the cards' earlier state.
     */
    fun setSelectedCard0() {
        binding.cardMode0.elevation = 20f
        binding.cardMode2.elevation = 0f
        binding.cardMode1.elevation = 0f
        binding.cardMode3.elevation = 0f
        
        // SRC_IN keeps the icon's shape and replaces its colours with the tint, so the icon shows
        // a single colour.
        binding.iconMode0.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.blue_100),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode2.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode1.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode3.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        // Context.getDrawable(int) is available from API 21. requireContext throws if the fragment
        // is detached when the method runs.
        val backgroundFilled = requireContext().getDrawable(R.drawable.btn_black_12r)
        binding.layoutMode0.background = backgroundFilled
        // outlineSpotShadowColor exists only from API 28 (P). Below that, only the elevation, tint
        // and background change.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode0.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode0.context,
                R.color.brown_30
            )
        }
        
        val backgroundOutline = requireContext().getDrawable(R.drawable.btn_securitysettings)
        binding.layoutMode2.background = backgroundOutline
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode2.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode2.context,
                R.color.brown_75
            )
        }
        
        binding.layoutMode1.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode1.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode1.context,
                R.color.brown_75
            )
        }
        
        binding.layoutMode3.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode3.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode3.context,
                R.color.brown_75
            )
        }
    }
    
    /**
     * Has the same pattern as setSelectedCard0, but card 1 gets elevation 20, the blue tint, the
     * filled background and the brown_30 shadow. Cards 0, 2 and 3 are reset.
     */
    fun setSelectedCard1() {
        binding.cardMode0.elevation = 0f
        binding.cardMode2.elevation = 0f
        binding.cardMode1.elevation = 20f
        binding.cardMode3.elevation = 0f
        
        binding.iconMode0.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode2.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode1.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.blue_100),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode3.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        val backgroundOutline = requireContext().getDrawable(R.drawable.btn_securitysettings)
        binding.layoutMode0.background = backgroundOutline
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode0.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode0.context,
                R.color.brown_75
            )
        }
        
        binding.layoutMode2.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode2.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode2.context,
                R.color.brown_75
            )
        }
        
        val backgroundFilled = requireContext().getDrawable(R.drawable.btn_black_12r)
        binding.layoutMode1.background = backgroundFilled
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode1.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode1.context,
                R.color.brown_30
            )
        }
        
        binding.layoutMode3.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode3.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode3.context,
                R.color.brown_75
            )
        }
    }
    
    /**
     * Has the same pattern, with card 2 as the selected one. Cards are written in the order 0, 2,
     * 1, 3, but since each card is fully reset or set, the order does not change the result.
     */
    fun setSelectedCard2() {
        binding.cardMode0.elevation = 0f
        binding.cardMode2.elevation = 20f
        binding.cardMode1.elevation = 0f
        binding.cardMode3.elevation = 0f
        
        binding.iconMode0.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode2.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.blue_100),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode1.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode3.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        val backgroundOutline = requireContext().getDrawable(R.drawable.btn_securitysettings)
        binding.layoutMode0.background = backgroundOutline
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode0.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode0.context,
                R.color.brown_75
            )
        }
        
        val backgroundFilled = requireContext().getDrawable(R.drawable.btn_black_12r)
        binding.layoutMode2.background = backgroundFilled
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode2.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode2.context,
                R.color.brown_30
            )
        }
        
        binding.layoutMode1.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode1.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode1.context,
                R.color.brown_75
            )
        }
        
        binding.layoutMode3.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode3.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode3.context,
                R.color.brown_75
            )
        }
    }
    
    /**
     * Has the same pattern, with card 3 selected and cards 0, 1 and 2 given the outline background
     * and dark_gray icons.
     */
    fun setSelectedCard3() {
        binding.cardMode0.elevation = 0f
        binding.cardMode2.elevation = 0f
        binding.cardMode1.elevation = 0f
        binding.cardMode3.elevation = 20f
        
        binding.iconMode0.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode2.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode1.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.dark_gray),
            PorterDuff.Mode.SRC_IN
        )
        
        binding.iconMode3.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.blue_100),
            PorterDuff.Mode.SRC_IN
        )
        
        val backgroundOutline = requireContext().getDrawable(R.drawable.btn_securitysettings)
        binding.layoutMode0.background = backgroundOutline
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode0.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode0.context,
                R.color.brown_75
            )
        }
        
        binding.layoutMode2.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode2.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode2.context,
                R.color.brown_75
            )
        }
        
        binding.layoutMode1.background = requireContext().getDrawable(R.drawable.btn_securitysettings)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode1.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode1.context,
                R.color.brown_75
            )
        }
        
        val backgroundFilled = requireContext().getDrawable(R.drawable.btn_black_12r)
        binding.layoutMode3.background = backgroundFilled
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            binding.layoutMode3.outlineSpotShadowColor = ContextCompat.getColor(
                binding.layoutMode3.context,
                R.color.brown_30
            )
        }
    }
    
    /**
     * Saves the mode and redraws the cards; any exception is turned into a toast instead of
     * escaping the click. The emit also reaches the collector in initView, which may call the same
     * setter that the callback calls. Because the setters write every card, a repeated call gives
     * the same result.
     */
    private fun updateRoutingMode(routeType: String, callback: () -> Unit) {
        try {
            // Read before any write, so the toast reflects the VPN state at the moment of the tap,
            // not after the mode change.
            val isConnected = V2RayManager.getInstance().running.get()
            // The emit comes before the storage writes. If a later write throws, observers of the
            // flow have already seen the new mode.
            baseApplication.routeModeFlow.tryEmit(routeType)
            // Stores the string form of the code under "pref_routing_mode". RoutingPrefs below
            // keeps the same choice as an Int in its own SharedPreferences.
            baseApplication.settingsStorage.encode("pref_routing_mode", routeType)
            
            // 同时更新RoutingPrefs
            val context = requireContext()
            // RoutingPrefs.prefs is filled in lazily, only if nothing has set it yet. Once set, it
            // is never replaced from here.
            if (RoutingPrefs.prefs == null) {
                // Opened with MODE_PRIVATE, so only this app's processes read the file.
                RoutingPrefs.prefs = context.getSharedPreferences(
                    "pioneer_vpn_settings",
                    Context.MODE_PRIVATE
                )
            }
            // Maps the string code to RoutingPrefs' Int. Any code outside "0" to "3" falls back to
            // 3, so a value such as "7" is stored as 3. The four card handlers, the only callers
            // here, pass just "0" to "3".
            when(routeType) {
                "0" -> RoutingPrefs.setRoutingMode(0)
                "1" -> RoutingPrefs.setRoutingMode(1)
                "2" -> RoutingPrefs.setRoutingMode(2)
                "3" -> RoutingPrefs.setRoutingMode(3)
                else -> RoutingPrefs.setRoutingMode(3)
            }
            
            // Runs only after every write above has succeeded. A throw in any write skips the
            // highlight and goes straight to the catch toast.
            callback()
            // A running VPN gets the long restart_VPN_to_take_effect toast. Otherwise the short
            // restart_VPN_to_break_effect toast is shown.
            if (isConnected) {
                Toast.makeText(requireContext(), getString(R.string.restart_VPN_to_take_effect), Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(requireContext(), getString(R.string.restart_VPN_to_break_effect), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // The message is put into a string template, so a null message is shown as "null".
            // requireContext here throws IllegalStateException if the fragment has already
            // detached.
            Toast.makeText(requireContext(), "更新路由模式失败: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent, so the root is returned
        // unattached and the fragment manager adds it to the container.
        binding = FragmentRoutingModeBinding.inflate(layoutInflater)
        return binding.root
    }
    
    /**
     * initView runs before initClickListener, so the collector is started before any tap can emit
     * a mode. Both need the binding set by onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initClickListener()
    }
}
