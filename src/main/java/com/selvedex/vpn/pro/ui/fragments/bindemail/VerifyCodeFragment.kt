/*
 * Binds an email address to the account using a verification code. The verify button is the only
 * trigger: it reads the typed code and sends it to the bind-email request along with the address
 * from the fragment arguments. The network answer may come after the fragment has closed. UI work
 * is therefore guarded by isAdded, while the update to the stored login data still runs.
 */
package com.selvedex.vpn.pro.ui.fragments.bindemail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.selvedex.vpn.pro.databinding.FragmentVerifyCodeBinding

/**
 * Bind-email step after SendCodeFragment: binds the address (argument emailAddress) with the code
 * sent to it, then returns to the screen the flow started from.
 */
class VerifyCodeFragment : Fragment() {
    private lateinit var binding: FragmentVerifyCodeBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentVerifyCodeBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Trims the input, so spaces added by the keyboard do not reach the server.
        binding.verifyButton.setOnClickListener { bindEmail(binding.codeInput.text.toString().trim()) }
    }

    private fun bindEmail(code: String) {
        // A missing argument becomes an empty string, so the request is still sent, with an empty
        // email.
        val email = requireArguments().getString("emailAddress").orEmpty()
        val param = BaseParam()
        param.put("email", email)
        param.put("captcha", code)
        NetUtils.bindEmail(param, object : GOutputNetCallback<EmptyData> {
            override fun onSuccess(data: EmptyData?, msg: String?) {
                // The stored copy is updated before the isAdded check, so the new email is kept
                // even when the screen has already closed.
                val loginData = getBaseApplication().getLoginData()
                loginData?.email = email
                getBaseApplication().netDataStorage.encode("LOGIN_DATA", loginData)
                if (isAdded) {
                    toast(requireContext(), msg)
                    // Pops up to and including sendCodeFragment, so both bind-email steps leave
                    // the back stack together.
                    findNavController().popBackStack(R.id.sendCodeFragment, true)
                }
            }

            override fun onFailed(errorModel: ErrorModel) {
                if (isAdded) {
                    toast(requireContext(), errorModel.message)
                }
            }
        })
    }
}
