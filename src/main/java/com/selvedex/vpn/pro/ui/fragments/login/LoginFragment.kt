/*
 * Runs the login screen: it inflates the view binding, shows the back button only when the app
 * already reports a login, and wires button clicks to navigation, a password-visibility toggle and
 * login. A login builds one BaseParam holding an optional clipboard invite code, a timestamp with
 * its signature, device details, and either trimmed credentials or a guest marker. It then sends
 * the request with NetUtils.login. A failure shows a toast, and a success stores the login state
 * and then navigates to the main screen. The binding must be assigned in onCreateView before
 * onViewCreated reads it.
 */
package com.selvedex.vpn.pro.ui.fragments.login

import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.navigation.fragment.findNavController
import com.obrovan.model.LoginData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.DeviceUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.baseApplication
import com.obrovan.utils.toast
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginFragment : Fragment() {
    private lateinit var binding: FragmentLoginBinding
    /**
     * Starts true to match a masked password field, and only handlePasswordToggleClick flips it.
     */
    private var isPasswordHidden = true

    private fun initClickListener() {
        binding.registerButton.setOnClickListener {
            handleRegisterClick(it)
        }
        binding.loginButton.setOnClickListener {
            handleLoginClick(it)
        }

        binding.guestLoginButton.setOnClickListener {
            handleGuestLoginClick(it)
        }

        // Replaces the listener set on the same view above
        binding.registerButton.setOnClickListener {
            handleSignUpClick(it)
        }

        binding.passwordToggle.setOnClickListener {
            handlePasswordToggleClick(it)
        }

        binding.backButton.setOnClickListener {
            handleBackClick(it)
        }
    }

    private fun handleBackClick(view: View) {
        findNavController().navigateUp()
    }

    private fun handleRegisterClick(view: View) {
        findNavController().navigate(R.id.action_loginFragment_to_registerFragment)
    }
    /**
     * A null transformation method shows the text in plain form. The flag is flipped after the
     * branch, so the next click takes the other path.
     */
    private fun handlePasswordToggleClick(view: View) {
        if (isPasswordHidden) {
            binding.passwordToggle.setImageDrawable(requireContext().getDrawable(R.drawable.ic_password_show))
            binding.passwordInput.transformationMethod = null
        } else {
            binding.passwordToggle.setImageDrawable(requireContext().getDrawable(R.drawable.ic_password_invisible))
            binding.passwordInput.transformationMethod = PasswordTransformationMethod()
        }
        isPasswordHidden = !isPasswordHidden
    }

    private fun handleGuestLoginClick(view: View) {
        login(true)
    }

    private fun handleLoginClick(view: View) {
        // The empty check runs first, so an empty password gets "Enter all fields" instead of the
        // length message. After trimming, a 7-character password toasts the length error and a
        // 16-character one proceeds.
        if (binding.passwordInput.text.toString().trim().isNotEmpty() && binding.usernameInput.text.toString().trim().isNotEmpty()) {
            if (binding.passwordInput.text.toString().trim().length in 8..16) {
                login(false)
            } else {
                requireContext().toast("Password length must be 8-16")
            }
        } else {
            requireContext().toast("Enter all fields")
        }
    }

    private fun handleSignUpClick(view: View) {
        findNavController().navigate(R.id.action_loginFragment_to_registerFragment)
    }

    private fun initView() {
        val isLogin = baseApplication.isLogin()
        // GONE rather than INVISIBLE, so the hidden button takes no layout space.
        if (isLogin) {
            binding.backButton.visibility = View.VISIBLE
        } else {
            binding.backButton.visibility = View.GONE
        }
    }

    private fun login(isGuest: Boolean) {
        val param = BaseParam()

        // 获取剪贴板里的数据
        val clipData = RyzenUtils.getClipBoardContent(requireActivity())?.toString() ?: ""
        if (clipData.contains("*#*") && clipData.contains("#*#")) {
            // Every occurrence of both markers is removed, so "*#*ABC#*#" yields "ABC".
            param.put("inviteCode", clipData.replace("*#*", "").replace("#*#", ""))
        }

        val timestamp = RyzenUtils.calculateLocalTimestamp10Bit()
        // The signature is computed from the same timestamp that is sent as "t", so both come from
        // this one call.
        val sign = RyzenUtils.md5(RyzenUtils.getMD5Str(requireContext(), timestamp))
        param.put("t", timestamp.toString())
        param.put("sign", sign)
        param.put("osName", RyzenUtils.getOSName())
        param.put("osLang", RyzenUtils.getHeaderLanguage())
        param.put("osVersion", DeviceUtils.getOSVersion())
        param.put("phoneModel", DeviceUtils.getManufacture() + DeviceUtils.getModel())
        param.put("deviceId", DeviceUtils.getUniqueId(context))
        // A credential login sends type "2" and saves the trimmed values under the companion keys.
        // A guest login sends type "1" and overwrites both stored values with empty strings.
        if (!isGuest) {
            param.put("type", "2")
            param.put("userName", binding.usernameInput.text.toString().trim())
            param.put("password", binding.passwordInput.text.toString().trim())
            baseApplication.mainStorage.encode(USERNAME, binding.usernameInput.text.toString().trim())
            baseApplication.mainStorage.encode(PASS, binding.passwordInput.text.toString().trim())

        } else {
            param.put("type", "1")
            baseApplication.mainStorage.encode(USERNAME, "")
            baseApplication.mainStorage.encode(PASS, "")
        }
        NetUtils.login(param, object : GOutputNetCallback<LoginData> {
            override fun onFailed(errorModel: ErrorModel) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The callback may arrive after the fragment is detached, and requireContext
                    // would then throw, so it returns early.
                    if (!isAdded || context == null) return@launch
                    requireContext().toast(errorModel.message)
                }
            }

            override fun onSuccess(data: LoginData?, extra: String?) {
                lifecycleScope.launch {
                    // whenResumed suspends until the fragment reaches RESUMED, so navigation never
                    // runs while it is stopped. LOGIN_OUT and LOGIN_DATA are written before
                    // navigating away.
                    whenResumed {
                        // 执行需要在 Fragment 处于 RESUMED 状态时执行的操作
                        baseApplication.settingsStorage.encode(
                            "LOGIN_OUT",
                            false
                        )

                        baseApplication.netDataStorage.encode(
                            "LOGIN_DATA",
                            data
                        )
                        findNavController().navigate(R.id.action_loginFragment_to_mainFragment)

                    }
                }
            }
        })
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This uses the fragment's own layoutInflater, not the inflater parameter, and the
        // container is not passed.
        binding = FragmentLoginBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // The button visibility is set before the listeners are attached, and both need the
        // binding assigned in onCreateView.
        initClickListener()
    }

    companion object {
        /**
         * Keys under which mainStorage keeps the last submitted credentials.
         */
        private const val PASS = "pass"
        private const val USERNAME = "username"
    }
}
