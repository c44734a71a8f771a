/*
 * Shows an account details screen and sends taps on its rows to other navigation destinations.
 * onCreateView inflates the binding, then onViewCreated fills labels from the application's stored
 * flags and login data and wires the click handlers. The subscription and verification text
 * depends on whether the stored user type is "free" or "vip". Any other type, or no login data,
 * leaves those views as laid out. The host activity must be a HomeActivity: the fragment calls its
 * bottomUIController with false on entry and with true when the back button is tapped.
 */
package com.selvedex.vpn.pro.ui.fragments.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.obrovan.utils.getBaseApplication
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentProfileDetailsBinding
import com.selvedex.vpn.pro.ui.HomeActivity
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import androidx.core.content.ContextCompat

class ProfileDetailsFragment : Fragment() {

    /**
     * Set in onCreateView and read by every other method, so none of them may run before the view
     * is created.
     */
    private lateinit var binding: FragmentProfileDetailsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated from the fragment's own layoutInflater without the container; its root becomes
        // the fragment's view.
        binding = FragmentProfileDetailsBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setup runs in this order: activity and labels, then listeners, then data. All three rely
        // on the binding made in onCreateView.
        initView()
        initClickListener()
        initData()
    }

    // Navigation destinations are given by their resource ids
    private fun initClickListener() {
        binding.llChangePhoneContainer.setOnClickListener {
            // Skips navigation once the fragment is no longer added to its activity, for example
            // when a tap arrives late.
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.signoutBottomSheet, null, null)
        }

        binding.tvPhoneChange.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.devicesFragment, null, null)
        }

        binding.backButton.setOnClickListener {
            // Pops this screen, then passes true to the activity's bottomUIController, reversing
            // the false passed in initView.
            findNavController().popBackStack()
            (activity as HomeActivity).apply {
                bottomUIController(true)
            }
        }

        binding.llVerificationContainer.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.sendCodeFragment, null, null)
        }

        binding.tvPasswordChange.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.setPassFragment, null, null)
        }

        binding.llPasswordContainer.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.loggedInDevicesFragment, null, null)
        }

        binding.tvLinkedAccountsChange.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.loginFragment, null, null)
        }

        binding.tvServationChange.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            findNavController().navigate(R.id.paymentFragment, null, null)
        }
    }

    private fun initView() {
        (activity as HomeActivity).apply {
            bottomUIController(false)
        }
        binding.apply {
            // With an email on record the label reads change_email, otherwise bind_email. The
            // password label follows the same rule using hasPassword.
            tvLinkedAccounts.text = resources.getString(if (getBaseApplication().hasEmail()) R.string.change_email else R.string.bind_email)
            tvPassword.text = resources.getString(if (getBaseApplication().hasPassword()) R.string.change_password else R.string.set_password)
        }
    }

    private fun initData() {
        // Login data may be null. The phone number text is then set to null, and neither branch
        // below runs.
        val loginResponse = getBaseApplication().getLoginData()
        binding.tvPhoneNumber.text = loginResponse?.userNumber

        // Only the exact strings "free" and "vip" are handled, and the comparison is
        // case-sensitive.
        if (loginResponse?.userType == "free") {
            binding.tvServationMsg.text = getString(R.string.free_subscription_msg)
            binding.tvVipTitle.text = getString(R.string.pro_upgrade_title)
            binding.tvVerificationMsg.text = getString(R.string.guest_verification_msg)

            // Free users get no expiry row, so both the container and the date text are hidden.
            binding.llExpiryDate.isVisible = false
            binding.tvExpiryDate.isVisible = false

            binding.tvServationMsg.setTextAppearance(requireContext(), R.style.AppTextBold)
            binding.tvServationMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.warning_red))
        } else if (loginResponse?.userType == "vip") {
            binding.tvServationMsg.text = getString(R.string.member_subscription_msg)
            binding.tvVipTitle.text = getString(R.string.member_title)
            binding.tvVerificationMsg.text = getString(R.string.vip_verification_msg)
            val sdf = SimpleDateFormat("yyyy-MM-dd ss:ss:ss")
            // With a ParsePosition, parse returns null instead of throwing on text it cannot
            // match. So a null dueTime, which becomes "", falls through to the current date below.
            val date = sdf.parse(loginResponse.dueTime ?: "", ParsePosition(0))
            val endDataFormat = SimpleDateFormat("yyyy-MM-dd")
            // Only the year, month and day are shown.
            binding.tvExpiryDate.text = endDataFormat.format(date ?: Date())

            // The style is applied before the color because setTextAppearance may set a text color
            // from the style, which the next call then overrides.
            binding.tvServationMsg.setTextAppearance(requireContext(), R.style.AppTextBold)
            binding.tvServationMsg.setTextColor(ContextCompat.getColor(requireContext(), R.color.vip_gold))
        }
    }
}
