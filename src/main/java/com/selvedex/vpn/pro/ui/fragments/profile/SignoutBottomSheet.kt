/*
 * A bottom sheet that asks the user to confirm signing out and then sends the logout request.
 * onStart stops the sheet from being cancelled and keeps it expanded. Both buttons check the
 * isApiCalled flag, so neither acts while a request is pending. On success the code records a
 * LOGIN_OUT setting, runs the application's logout, dismisses the sheet and navigates to login. On
 * failure it shows a toast once the fragment is resumed.
 */
package com.selvedex.vpn.pro.ui.fragments.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController

import com.obrovan.model.EmptyData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.baseApplication
import com.obrovan.utils.toast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.SignoutBottomsheetFragmentBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.concurrent.thread

class SignoutBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: SignoutBottomsheetFragmentBinding

    /**
     * Set before the request starts and cleared in both callbacks; while it is true, taps on
     * either button are ignored.
     */
    var isApiCalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheet)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = SignoutBottomsheetFragmentBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        val sheetDialog = dialog as BottomSheetDialog?

        if (sheetDialog != null) {
            sheetDialog.setCanceledOnTouchOutside(false)
        }
        // Back presses and outside taps cannot close the sheet, so only the cancel button or a
        // successful logout dismisses it.
        isCancelable = false

        val bottomSheetInternal: FrameLayout? = sheetDialog?.findViewById(R.id.design_bottom_sheet)

        val displayMetrics = resources.displayMetrics
        bottomSheetInternal?.let { layout ->
            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_COLLAPSED)
            // Apply the full screen height as peek height from a background task, back on the UI thread
            thread {
                activity?.runOnUiThread {
                    // The peek height is the full display height in pixels, so even the collapsed
                    // state shows the sheet as tall as the screen.
                    val height = displayMetrics.heightPixels
                    BottomSheetBehavior.from(layout).setPeekHeight(height)
                }
            }

            BottomSheetBehavior.from(layout).skipCollapsed = true
            // With hiding disabled, dragging down cannot close the sheet.
            BottomSheetBehavior.from(layout).setHideable(false)
            BottomSheetBehavior.from(layout).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {}

                // Keep the sheet expanded whenever it is dragged
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            })
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initClickListener()
        initData()
    }

    private fun initData() {}

    private fun initClickListener() {

        binding.signOutButton.setOnClickListener { v ->
            onSignOutClick(v)
        }

        binding.cancelButton.setOnClickListener {
            onCancelClick(it)
        }


    }

    private fun onSignOutClick(v: View) {
        // Skips the call if a request is already in flight, so a double tap sends only one logout
        // request.
        if (!isApiCalled) {
            loginOut()
        }
    }

    private fun onCancelClick(v: View) {
        if (!isApiCalled) {
            dismiss()
        }
    }

    private fun initView() {
    }

    private fun loginOut() {
        // Raised before the network call so that taps arriving before either callback fires are
        // ignored.
        isApiCalled = true
        NetUtils.loginOut(object : GOutputNetCallback<EmptyData> {
            override fun onFailed(errorModel: ErrorModel) {
                lifecycleScope.launch {
                    // The toast and the flag reset wait until the fragment's lifecycle is at least
                    // RESUMED.
                    repeatOnLifecycle(Lifecycle.State.RESUMED) {
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                // The isAdded check keeps requireContext from running while the
                                // fragment is detached, and any exception from the toast is
                                // swallowed so the flag reset below still runs.
                                if (isAdded) {
                                    requireContext().toast(errorModel.message)
                                }
                            } catch (e: Exception) {
                            }
                            isApiCalled = false
                        }
                    }

                }
            }

            override fun onSuccess(data: EmptyData?, message: String?) {
                try {
                    if (isAdded) {
                        requireContext().toast(message)
                    }
                } catch (e: Exception) {
                }
                // The LOGIN_OUT setting is written before baseApplication.loginOut() runs.
                baseApplication.settingsStorage.encode("LOGIN_OUT", true)
                baseApplication.loginOut()
                isApiCalled = false
                // The sheet is dismissed first, then the navigation action moves to the login
                // destination.
                dismiss()
                findNavController().navigate(R.id.action_signout_to_login, null, null)

            }
        })
    }

}
