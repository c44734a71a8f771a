/*
 * Lets the user request an email verification code for binding an email, then moves on to the
 * code-entry screen. onCreateView inflates the view, then onViewCreated sets the title and wires
 * the buttons. The send button trims the typed email and passes it to getCaptcha. Blank input
 * stops there with a toast. A network failure opens a non-cancellable warning dialog. Success
 * navigates to verifyCodeFragment with the email in an "emailAddress" argument.
 */
package com.selvedex.vpn.pro.ui.fragments.bindemail

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.obrovan.model.EmptyData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.getBaseApplication
import com.obrovan.utils.toast
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentSendCodeBinding
import com.selvedex.vpn.pro.databinding.PopupWarningBinding
import com.selvedex.vpn.pro.ui.HomeActivity

class SendCodeFragment : Fragment() {
    /**
     * Assigned in onCreateView, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentSendCodeBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentSendCodeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initClickListener()
    }

    /** Request captcha (verification code) for the given email; on success navigate to VerifyCodeFragment with emailAddress. */
    private fun getCaptcha(email: String) {
        // isBlank covers both empty and whitespace-only input, so no request is sent for either.
        if (email.isBlank()) {
            toast(requireContext(), "Email cannot be blank")
            return
        }
        val param = BaseParam()
        param.put("email", email)
        param.put("type", "bind")
        // The callback can arrive after the fragment has been detached, so each branch checks
        // isAdded before calling requireContext or findNavController, which throw once the
        // fragment is detached.
        NetUtils.getCaptcha(param, object : GOutputNetCallback<EmptyData> {
            override fun onSuccess(data: EmptyData?, msg: String?) {
                if (isAdded) {
                    toast(requireContext(), msg)
                }
                // The email is saved only once VerifyCodeFragment has bound it with the code.
                if (isAdded) {
                    val bundle = bundleOf("emailAddress" to email)
                    findNavController().navigate(R.id.verifyCodeFragment, bundle)
                }
            }

            override fun onFailed(errorModel: ErrorModel) {
                if (isAdded) {
                    showPopup(errorModel.message.toString())
                }
            }
        })
    }

    private fun initClickListener() {
        binding.sendButton.setOnClickListener {
            val email = binding.emailInput.text.toString().trim()
            getCaptcha(email)
        }
        // Back pops this destination and shows the bottom UI again through the host, which must be
        // a HomeActivity for the cast to succeed.
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
            (activity as HomeActivity).bottomUIController(true)
        }
    }

    private fun initView() {
        // Uses the change wording when the account already has an email, and the bind wording
        // otherwise.
        binding.titleText.text = if (getBaseApplication().hasEmail()) {
            getString(R.string.change_title)
        } else {
            getString(R.string.bind_email_title)
        }
    }

    private fun showPopup(message: String) {
        val dialog = Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Neither a back press nor a touch outside closes the dialog, so the OK button is the
            // only way to dismiss it.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Inflated with the fragment's inflater; inside apply, this local binding shadows the
            // fragment's binding field.
            val binding = PopupWarningBinding.inflate(this@SendCodeFragment.layoutInflater)
            setContentView(binding.root)
            // A transparent window background removes the default dialog background, so only the
            // popup layout's own background shows.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            binding.messageText.text = message
            binding.okButton.setOnClickListener { dismiss() }
        }
        dialog.show()
    }
}
