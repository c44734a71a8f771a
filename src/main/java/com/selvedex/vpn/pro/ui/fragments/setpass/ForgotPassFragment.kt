package com.selvedex.vpn.pro.ui.fragments.setpass

import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.navigation.fragment.findNavController
import com.obrovan.model.EmptyData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.toast
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentForgotPassBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgotPassFragment : Fragment() {

    private lateinit var binding: FragmentForgotPassBinding
    var isCountDownComplete = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentForgotPassBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initClick()
    }

    private fun initClick() {
        binding.backButton.setOnClickListener {
            onBackClick(it)
        }
        binding.sendCodeButton.setOnClickListener{
            onSendCaptchaClick(it) //calling method for captcha api call
        }
        binding.forgotSubmitButton.setOnClickListener {
            onSubmitClick(it)
        }
    }


    private fun onBackClick(it: View?) {
        findNavController().navigateUp()
    }

    private fun onSendCaptchaClick(it: View?) {
        // The send button only fires with a non-empty email and no countdown running; the flag is
        // cleared here before the request returns, so a second tap during the network call is
        // ignored.
        if (binding.emailInput.text.toString().trim().length>0 && isCountDownComplete){
            isCountDownComplete = false
            sendCaptcha(binding.emailInput.text.toString().trim())
        }
    }

    /**
     * True gives a 30 s cooldown after a successful send, false a 3 s cooldown after a failed one,
     * both ticking each second; for example 30000 ms shows 29, 28 … as whole seconds left.
     */
    private fun initCountdown(afterSuccess: Boolean) {
        val countDownTime = if (afterSuccess) 30000L else 3 * 1000L
        object : CountDownTimer(countDownTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                /**
                 * Fragment.isAdded() is used to check if the fragment is added to its activity
                 * or not and if it is added perform the required operations.
                 */
                if (isAdded) {
                    lifecycleScope.launch {
                        whenResumed {
                            CoroutineScope(Dispatchers.Main).launch {
                                binding.sendCodeText.text =
                                    getString(R.string.resend_captcha) + millisUntilFinished / 1000 + "s"
                            }
                        }
                    }
                }
            }

            override fun onFinish() {
                /**
                 * Fragment.isAdded() is used to check if the fragment is added to its activity
                 * or not and if it is added perform the required operations.
                 */
                if (isAdded) {
                    lifecycleScope.launch {
                        whenResumed {
                            CoroutineScope(Dispatchers.Main).launch {
                                binding.sendCodeText.text = getString(R.string.get_captcha)
                                // Re-enables sending only once the timer ends and the fragment is
                                // resumed, so a countdown finishing while the screen is paused
                                // keeps sending blocked until it resumes.
                                isCountDownComplete = true
                            }
                        }
                    }
                }
            }
        }.start()
    }

    private fun onSubmitClick(it: View?) {
        // Both fields are compared after trimming, and the same trimmed values are sent, so
        // leading or trailing spaces never count toward the 8-character minimum.
        if (binding.newPasswordInput.text.toString().trim() == binding.newPasswordRepeatInput.text.toString().trim()){
            // The length is checked only after the two entries match, so a mismatch always reports
            // the mismatch error first.
            if (binding.newPasswordInput.text.toString().trim().length >= 8){
                forgotPassAPICall() //calling method for forgot password api call
            }else{
                lifecycleScope.launch {
                    whenResumed {
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(requireContext(),
                                getString(R.string.err_pass_length), Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                }

            }
        }else{
            lifecycleScope.launch {
                whenResumed {
                    CoroutineScope(Dispatchers.Main).launch {
                        Toast.makeText(requireContext(),
                            getString(R.string.err_password_not_match), Toast.LENGTH_SHORT)
                            .show()
                    }
                }

            }
        }

    }

    private fun sendCaptcha(email: String){
        // An invalid email returns before the request and before any countdown starts, so the
        // flag the caller cleared is set back here for a corrected address.
        if (isInvalidEmail(email)){ //if the code return true then it will show invalid message.
            isCountDownComplete = true
            lifecycleScope.launch {
                whenResumed {
                    CoroutineScope(Dispatchers.Main).launch {
                        toast(requireContext(),getString(R.string.err_invalid_email_format))
                    }
                }
            }
            return
        }
        /*
        * The block in lifecycleScope.launch/whenResumed is executed once, when the
        * fragment is in Lifecycle.State.RESUMED.
        * */
        val param = BaseParam()
        param.put("email",email)
        param.put("type","forgot")
        NetUtils.getCaptcha(param,object :GOutputNetCallback<EmptyData>{
            override fun onFailed(errorModel: ErrorModel) {
                /**
                 * Fragment.isAdded() is used to check if the fragment is added to its activity
                 * or not and if it is added perform the required operations.
                 */
                if (isAdded) {
                    lifecycleScope.launch {
                        whenResumed {
                            CoroutineScope(Dispatchers.Main).launch {
                                toast(requireContext(), errorModel.message)
                                // A failed send still starts the short countdown, because that is
                                // the only path that sets isCountDownComplete back to true.
                                initCountdown(false)
                            }
                        }

                    }
                }
            }

            override fun onSuccess(data: EmptyData, message: String) {
                // Unlike onFailed, this path does not check isAdded, so lifecycleScope is used
                // even if the fragment was removed while the request ran.
                lifecycleScope.launch {
                    whenResumed {
                        CoroutineScope(Dispatchers.Main).launch {
                            toast(requireContext(), message)
                            // A success starts the 30 s cooldown before another code can be
                            // requested.
                            initCountdown(true)
                        }
                    }

                }
            }

        })
    }

    private fun isInvalidEmail(email: String) = !Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Sends the email, captcha and both password fields as typed and trimmed; only onSubmitClick
     * checks the passwords first, and the email format is not rechecked here.
     */
    fun forgotPassAPICall() {

        val param = BaseParam()
        param.put("email",binding.emailInput.text.toString().trim())
        param.put("captcha",binding.verifyCodeInput.text.toString().trim())
        param.put("password",binding.newPasswordInput.text.toString().trim())
        param.put("confirm_password",binding.newPasswordRepeatInput.text.toString().trim())
        NetUtils.forgotPassword(param,object :GOutputNetCallback<EmptyData>{
            override fun onFailed(errorModel: ErrorModel) {
                /**
                 * Fragment.isAdded() is used to check if the fragment is added to its activity
                 * or not and if it is added perform the required operations.
                 */
                if (isAdded) {
                    lifecycleScope.launch {
                        whenResumed {
                            CoroutineScope(Dispatchers.Main).launch {
                                toast(requireContext(), errorModel.message.toString())
                            }
                        }
                    }
                }
            }

            override fun onSuccess(data: EmptyData, message: String) {
                lifecycleScope.launch {
                    whenResumed {
                        CoroutineScope(Dispatchers.Main).launch {
                            Toast.makeText(requireContext(),
                                getString(R.string.password_reset_successfully), Toast.LENGTH_SHORT)
                                .show()
                            // Returns to the previous screen only after a reset succeeds; a
                            // failure leaves the form filled so the user can retry.
                            findNavController().navigateUp()
                        }
                    }
                }

            }

        })
    }
}
