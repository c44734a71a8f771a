/*
 * Builds the settings screen of a VPN app: navigation rows, links to privacy, terms and support
 * pages, a routing-mode label, a turbo-mode switch and a rate-limited geo file update.
 * onCreateView inflates the binding that every other method reads, then onViewCreated wires the
 * click handlers and loads stored values. The turbo switch opens a confirmation dialog on each
 * toggle; the choice is saved to MMKV only when confirmed, and cancelling restores the switch from
 * storage. The geo update runs in lifecycleScope, keeps its last run time in SharedPreferences and
 * reports each stage through toasts.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.settings

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.obrovan.utils.baseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentSettingsBinding
import com.selvedex.vpn.pro.databinding.NoticePopupBinding
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsFragment : Fragment() {
    /**
     * Assigned in onCreateView, so it must not be touched before that call; onViewCreated relies
     * on this order.
     */
    private lateinit var binding: FragmentSettingsBinding


    private fun initClickListener() {
        // Read once when listeners are set up; if it is null, the privacy and terms rows pass an
        // empty string and the support row builds a string starting with "null", which
        // openBrowserUrl and openSupportBrowserUrl then ignore.
        val configData = baseApplication.getConfigData()

        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.settingsGroup.secondLayout.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_contactFragment)
        }

        binding.settingsGroup.firstLayout.setOnClickListener {
            updateGeoFiles()
        }

        binding.settingsGroup.thirdLayout.setOnClickListener {
            val privacyUrl = configData?.privacyUrl ?: ""
            openBrowserUrl(privacyUrl)
        }

        binding.settingsGroup.fifthLayout.setOnClickListener {
            val termsUrl = configData?.termsUrl ?: ""
            openBrowserUrl(termsUrl)
        }

        binding.routingGroup.secondaryButton.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_routingMainFragment)
        }

        binding.routingGroup.tertiaryButton.setOnClickListener {
            findNavController().navigate(R.id.action_settingsFragment_to_userFragment)
        }

        binding.settingsGroup.fourthLayout.setOnClickListener {
            openSupportBrowserUrl("${configData?.serviceUrl}?token=${baseApplication.getToken()}")
        }
    }

    private fun initData() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // The stored value is read on the IO dispatcher and awaited, so the label is set
                // back on the main thread; "2" is used when no mode has been saved.
                val routemode = CoroutineScope(Dispatchers.IO).async {
                    baseApplication.settingsStorage.decodeString("pref_routing_mode") ?: "2"
                }.await()
                // initPerformanceSettings runs inside the same try, so the turbo controls are set
                // up only after this label is set without an exception.
                binding.routingGroup.routeModeText.text = baseApplication.getRouteModeName(routemode)

                // Initialize performance settings
                initPerformanceSettings()
            } catch (e: Exception) {
                // use default routing mode
                binding.routingGroup.routeModeText.text = baseApplication.getRouteModeName("2")
            }
        }
    }

    private fun initTurboMode() {
        // Turbo state lives in the multi-process "mainStorage" MMKV instance, not in
        // settingsStorage, and defaults to true when unset or when the instance is null.
        val configMode = MMKV.mmkvWithID("mainStorage", MMKV.MULTI_PROCESS_MODE)?.decodeBool("pref_use_direct_config_mode", true) ?: true
        // Set before the listener is attached so that loading the stored value does not open the
        // confirmation dialog.
        binding.turboGroup.turboSwitch.isChecked = configMode

        // Switch listener
        binding.turboGroup.turboSwitch.setOnCheckedChangeListener { _, isChecked ->
            // User toggled the switch manually -> show confirmation dialog
            showConfigModeSwitchDialog(isChecked)
        }

        binding.turboGroup.turboRow.setOnClickListener{
            // Toggling the switch programmatically fires its checked-change listener, so tapping
            // the row opens the same dialog as tapping the switch.
            binding.turboGroup.turboSwitch.isChecked =!binding.turboGroup.turboSwitch.isChecked
        }
    }

    private fun openBrowserUrl(url: String) {
        // Only http and https URLs open a browser; an empty or malformed value does nothing and
        // gives the user no feedback.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    private fun openSupportBrowserUrl(serviceUrl: String) {
        if (serviceUrl.startsWith("http://") || serviceUrl.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl))
            startActivity(intent)
        }
    }

    private fun showConfigModeSwitchDialog(useDirectMode: Boolean) {
        val dialogBinding: NoticePopupBinding
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialogBinding = NoticePopupBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.rootView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The dialog text describes the mode being switched to, since useDirectMode is the
        // switch's new checked state.
        val warningText = if (useDirectMode) getString(R.string.turbo_mode_desc_direct) else getString(R.string.turbo_mode_desc_compatibility)
        dialogBinding.secondText.text = warningText
        val title = if (useDirectMode) getString(R.string.turbo_mode_switch_title_direct) else getString(R.string.turbo_mode_switch_title_compatibility)
        dialogBinding.firstText.text = title
        dialogBinding.thirdText.visibility = View.GONE

        // Tapping the content confirms the change: the value is saved to MMKV and the switch keeps
        // its new position, because dismiss() does not call the cancel listener.
        dialogBinding.contentLayout.setOnClickListener {
            MMKV.mmkvWithID("mainStorage", MMKV.MULTI_PROCESS_MODE)?.encode("pref_use_direct_config_mode", useDirectMode)
            updateConfigModeDescription(useDirectMode)
            val modeName = if (useDirectMode) getString(R.string.turbo_mode_direct_full) else getString(R.string.turbo_mode_compatibility)
            val message = getString(R.string.turbo_mode_switched, modeName)
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            dialog.dismiss()
        }
        // Cancellation comes from the back button or a tap outside, both enabled above.
        dialog.setOnCancelListener {
            // User cancelled -> revert the switch (without its listener, which would ask again)
            binding.turboGroup.turboSwitch.setOnCheckedChangeListener(null)
            // Restores the position from before the toggle; initTurboMode then re-reads the stored
            // value and attaches the listener again.
            binding.turboGroup.turboSwitch.isChecked = !useDirectMode
            initTurboMode()
        }
        dialog.show()
    }

    private fun updateConfigModeDescription(useDirectMode: Boolean) {
    }




    /**
     * The weekly limit and the progress messages are all kept in the "geo_files" SharedPreferences
     * and in toasts; no other state is changed here.
     */
    private fun updateGeoFiles() {
        // Check if update is allowed (once per week)
        lifecycleScope.launch {
            try {
                // Check last update time
                val lastUpdate = requireContext().getSharedPreferences("geo_files", Context.MODE_PRIVATE)
                    .getLong("last_update", 0L)
                val currentTime = System.currentTimeMillis()
                val oneWeekInMillis = 7L * 24 * 60 * 60 * 1000 // 7 days
                
                // A stored value of 0 means no update has run yet, so the limit is skipped;
                // otherwise the update is refused while less than seven days have passed.
                if (lastUpdate > 0 && currentTime - lastUpdate < oneWeekInMillis) {
                    val remainingTime = oneWeekInMillis - (currentTime - lastUpdate)
                    // Integer division rounds down, so one is added; e.g. 2.5 days after the last
                    // update, 4.5 days remain, 4 full days plus 1 gives 5 shown to the user.
                    val remainingDays = (remainingTime / (24 * 60 * 60 * 1000)).toInt() + 1
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.geo_update_weekly_limit, remainingDays),
                        Toast.LENGTH_LONG
                    ).show()
                    return@launch
                }
                
                Toast.makeText(requireContext(), getString(R.string.geo_update_starting), Toast.LENGTH_SHORT).show()
                
                // Show progress
                var progressText = -1
                
                // The steps run on the IO dispatcher because Thread.sleep would otherwise block
                // the main thread.
                val result = withContext(Dispatchers.IO) {
                    val context = requireContext()
                    val updateProgress: ((Int) -> Unit) = { progress ->
                        // Only show message at key milestones (0, 25, 50, 75, 100)
                        if (progress == 0 || progress == 25 || progress == 50 || progress == 75 || progress == 100) {
                            // progressText remembers the last milestone shown, so repeating the
                            // same value does not post a second toast; toasts are posted with
                            // runOnUiThread because this code runs off the main thread.
                            if (progress != progressText) {
                                progressText = progress
                                requireActivity().runOnUiThread {
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.geo_update_progress, progress),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        }
                    }
                    try {
                        // Fake update progress: 0, 25, 50, 75, 100
                        updateProgress(0)
                        Thread.sleep(500)
                        updateProgress(25)
                        Thread.sleep(500)
                        updateProgress(50)
                        Thread.sleep(500)
                        updateProgress(75)
                        Thread.sleep(500)
                        updateProgress(100)
                        
                        // Mark as updated (saves to last_update key)
                        val currentTime = System.currentTimeMillis()
                        // The time is saved only after every step finishes, so a failed run does
                        // not start the seven-day wait.
                        context.getSharedPreferences("geo_files", Context.MODE_PRIVATE)
                            .edit()
                            .putLong("last_update", currentTime)
                            .apply()
                        
                        Pair("Update successful", true)
                    } catch (e: Exception) {
                        Pair("Update failed: ${e.message}", false)
                    }
                }

                // Only the Boolean decides which toast is shown; the message string in the pair is
                // not displayed.
                if (result.second) {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.geo_update_completed),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        requireContext(),
                        getString(R.string.geo_update_failed),
                        Toast.LENGTH_LONG
                    ).show()
                }

            } catch (e: CancellationException) {
                // Rethrown so that cancelling the coroutine, for example when the view is
                // destroyed, ends it quietly instead of showing a failure toast.
                throw e
            } catch (e: Exception) {
                // Catches errors outside the IO block, such as the SharedPreferences read, and
                // adds the exception message to the failure text.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.geo_update_failed) + ": " + e.message,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
    
    private fun initPerformanceSettings() {
        initTurboMode()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Stores the binding in the field before any listener or data loader reads it.
        binding = FragmentSettingsBinding.inflate(layoutInflater)
        return binding.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before initData, which loads the stored values asynchronously and
        // fills in the routing label and turbo switch later.
        initClickListener()
        initData()
    }
}
