package com.selvedex.vpn.pro.ui.fragments.onboarding

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obrovan.model.ConfigData
import com.obrovan.model.EmptyData
import com.obrovan.model.LoginData
import com.obrovan.model.packages.IAppRes
import com.obrovan.net.DomainPollingManager
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetConfigUtils
import com.obrovan.net.NetUtils
import com.obrovan.net.NodeData
import com.obrovan.utils.BaseParam
import com.obrovan.utils.DeviceUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.getBaseApplication
import com.obrovan.utils.toast
import com.casual.libcrypto.JniCallNative
import com.google.gson.Gson
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.ApiFailPopupBinding
import com.selvedex.vpn.pro.databinding.FragmentLowSplashBinding
import com.selvedex.vpn.pro.databinding.TermsAndConditionPopupBinding
import com.selvedex.vpn.pro.ui.HomeActivity
import java.math.BigInteger
import java.security.MessageDigest
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.select.Elements

/**
 * Splash step that agrees the terms, picks a working API domain, logs in, preloads lists and then
 * moves on to the home screen. Most steps finish with a hop to the home destination.
 */
class LowSplashFragment : Fragment() {

    companion object {
        /**
         * Lives in the companion object, so it outlives fragment instances for the whole process.
         * It is set once the flow reaches home, so a splash created after that skips the startup
         * flow. Only resetStartupFlow() and the network error popup clear it.
         */
        @Volatile
        private var hasExecutedStartupFlow = false
        
        /**
         * Reset startup flow flag
         */
        fun resetStartupFlow() {
            hasExecutedStartupFlow = false
        }
    }

    private lateinit var binding: FragmentLowSplashBinding
    private var index: Int = 0
    private var retryCount: Int = 0
    private val routes = mutableListOf<String>()
    private val maxRetryCount = 2 // 0, 1 and 2
    private var currentRetryDelay = 1000L


    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "DOWNLOAD_PROGRESS" -> {
                }

                "DOWNLOAD_SUCCESS" -> {
                }

                "NO_INSTALL_PERMISSION" -> {
                    // 需要安装权限，引导用户手动开启
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // A broadcast can arrive while detached, so a null activity only logs.
                        activity?.let { activityInstance ->
                            RyzenUtils.startInstallPermissionSettingActivity(activityInstance, 10086)
                        } ?: Log.w("LowSplashFragment", "Fragment not attached to activity, cannot request install permission")
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLowSplashBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as HomeActivity).bottomUIController(false)
        initView()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(broadcastReceiver)
        super.onDestroyView()
    }

    /**
     * Calculate a 10-digit timestamp based on local system time
     * This method is completely independent of Google Play services or any external time sources
     */
    private fun calculateLocalTimestamp10Bit(): String {
        // Get current system time in milliseconds
        val currentTimeMillis = System.currentTimeMillis()

        // Convert milliseconds to 10-digit timestamp
        return currentTimeMillis.toString().substring(0, 10)
    }

    private fun checkAppUpdate(data: ConfigData) {
        login()
    }

    private fun checkAppUpdate() {
        login()
    }

    private fun loadServerList() {
        // These are locals captured by both callbacks. Each callback marks its own flag, then
        // checks both, so the one that finishes second triggers navigation.
        var serverLoaded = false
        var packageLoaded = false
        
        // Preload server list
        NetUtils.getNodeList(object : GOutputNetCallback<NodeData> {
            override fun onFailed(errorModel: ErrorModel) {
                // Mark as loaded even on failure
                serverLoaded = true
                checkPreloadComplete(serverLoaded, packageLoaded)
            }

            override fun onSuccess(res: NodeData?, message: String?) {
                if (res != null) {
                    // Store server list
                    getBaseApplication().settingsStorage.encode("preloaded_server_data", Gson().toJson(res))
                }
                serverLoaded = true
                checkPreloadComplete(serverLoaded, packageLoaded)
            }
        })

        // Preload package list
        NetUtils.packageList(object : GOutputNetCallback<IAppRes> {
            override fun onFailed(errorModel: ErrorModel) {
                // Mark as loaded even on failure
                packageLoaded = true
                checkPreloadComplete(serverLoaded, packageLoaded)
            }

            override fun onSuccess(res: IAppRes?, message: String?) {
                res?.let {
                    val packages = it.packages
                    if (packages != null) {
                        // Store package list
                        getBaseApplication().settingsStorage.encode("purchase_package_list", Gson().toJson(packages))
                    }
                }
                packageLoaded = true
                checkPreloadComplete(serverLoaded, packageLoaded)
            }
        })
    }

    private fun checkPreloadComplete(serverLoaded: Boolean, packageLoaded: Boolean) {
        // When both APIs are complete (success or failure), navigate to home
        if (serverLoaded && packageLoaded) {
            navigateToHome()
        }
    }

    private fun checkAnnouncement(){
        // After both APIs complete (success or failure), navigate to home
        loadServerList()
    }

    /**
     * Handle when all domains have failed - try HTML parsing if not already tried
     */
    private fun handleAllDomainsFailed() {
        // The flag starts true and parseHtml() sets it false, so the HTML fallback runs at most
        // once per fragment instance.
        if (canParseHtml) {
            parseHtml()
        } else {
            // If HTML parsing already tried and all failed, proceed based on package name
            if ("com.selvedex.vpn.pro".contains("pro")) {
                checkAppUpdate()
            } else {
                navigateToHome()
            }
        }
    }

    /**
     * Try to make a config request to verify domain is working
     * Returns true if request succeeded, false otherwise
     */
    private suspend fun tryConfigRequest(domain: String): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // Check if network is available
                if (!isNetworkAvailable()) {
                    // With no active network the domain is reported as failed but is not marked
                    // unhealthy.
                    return@withContext false
                }

                // Temporarily store current service before updating
                // This allows rollback if the new domain fails
                val previousService = try {
                    NetConfigUtils.SERVICE
                } catch (e: Exception) {
                    null
                }

                // Update service to use the domain being tested
                NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create("$domain/")

                // Await the config callback
                suspendCoroutine { continuation ->
                    NetUtils.getConfig(BaseParam(), object : GOutputNetCallback<ConfigData> {
                        override fun onFailed(errorModel: ErrorModel) {
                            // Restore previous service on failure
                            previousService?.let { NetConfigUtils.SERVICE = it }
                            DomainPollingManager.markDomainAsUnhealthy(domain)
                            continuation.resume(false)
                        }

                        override fun onSuccess(res: ConfigData?, message: String?) {
                            // Restore previous service before processing config
                            previousService?.let { NetConfigUtils.SERVICE = it }
                            
                            if (res == null) {
                                DomainPollingManager.markDomainAsUnhealthy(domain)
                                continuation.resume(false)
                                return
                            }

                            // ✅ API SUCCESS - Promote domain to priority-1
                            DomainPollingManager.promoteDomainToPriority1(domain)

                            // Use lifecycleScope for continuing handoff workflow
                            lifecycleScope.launch(Dispatchers.Main) {
                                // Store config data
                                getBaseApplication().netDataStorage.encode("CONFIG_DATA", res)

                                // Trigger control plane handoff workflow
                                // Update global domain list from config response
                                DomainPollingManager.updateDomainsFromConfig(res.domains)

                                // Switch to best domain if available
                                val priority1Domain = DomainPollingManager.getBestDomain()
                                if (priority1Domain != null) {
                                    try {
                                        // This sleep runs inside a Main-dispatched coroutine, so
                                        // it blocks the main thread for 100 ms.
                                        Thread.sleep(100) // Small delay for state transition
                                        NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create("$priority1Domain/")
                                    } catch (e: Exception) {
                                        // Continue with current domain
                                    }
                                }

                                // Check app update and decide routing based on package name
                                if ("com.selvedex.vpn.pro".contains("pro")) {
                                    checkAppUpdate(res)
                                } else {
                                    navigateToHome()
                                }
                            }

                            // Resume coroutine with success result
                            continuation.resume(true)
                        }
                    })
                }
            } catch (e: Exception) {
                // Request failed
                false
            }
        }
    }

    /**
     * Try domains sequentially: start with top priority, escalate to next priority only if current fails
     */
    private fun tryDomainsSequentially() {
        lifecycleScope.launch {
            // Get priority-ordered domain list from DomainPollingManager
            val orderedDomains = DomainPollingManager.getOrderedDomains()
            
            // An empty list goes straight to the fallback without any request.
            if (orderedDomains.isEmpty()) {
                handleAllDomainsFailed()
                return@launch
            }

            // Try domains one by one in priority order
            for ((index, domain) in orderedDomains.withIndex()) {
                try {
                    // Try config request for this domain
                    val success = tryConfigRequest(domain)
                    
                    if (success) {
                        // ✅ First working domain found - stop here
                        // Domain has already been promoted to priority-1 in tryConfigRequest
                        return@launch
                    }
                    
                    // ❌ Failed, try next domain in priority order
                } catch (e: CancellationException) {
                    // The splash is gone: the domain is not blamed and the flow ends here
                    throw e
                } catch (e: Exception) {
                    DomainPollingManager.markDomainAsUnhealthy(domain)
                }
                
                // Small delay between domain attempts (except for last domain)
                if (index < orderedDomains.size - 1) {
                    delay(500)
                }
            }

            // All domains failed - try HTML parsing if not already tried
            handleAllDomainsFailed()
        }
    }

    private var canParseHtml = true

    private fun initView() {
        binding.versionText.text = "V1.0.85"
        
        // Prevent multiple executions when launcher finishes and app resumes
            if (hasExecutedStartupFlow) {
                // Flow already executed, navigate to home once the fragment is ready
                // Small delay to ensure fragment is fully ready
                Handler(Looper.getMainLooper()).postDelayed({
                    // The post may fire after the fragment has detached or stopped. Navigating
                    // then would throw, so it is skipped.
                    if (isAdded && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        val options = navOptions {
                            popUpTo(R.id.lowSplashFragment) {
                                inclusive = true
                            }
                        }
                        findNavController().navigate(R.id.homeFragment, null, options)
                    }
                }, 500)
                return
            }
        
        // Check if user has agreed to protocol
        val hasAgreedToProtocol =
            getBaseApplication().settingsStorage.decodeBool("AGREE_ONE_KEY_PROTOCOL")
        
        // The protocol dialog must be accepted before any network step. Its AGREE button starts
        // the route itself.
        if (!hasAgreedToProtocol) {
            // Show protocol agreement dialog
            showProtocolAgreementDialog()
        } else {
            // Check network connectivity before proceeding
            if (isNetworkAvailable()) {
            startRoute()
            } else {
                showPopUpNetworkError()
            }
        }

        // Register broadcast receiver
        val intentFilter = IntentFilter().apply {
            addAction("DOWNLOAD_PROGRESS")
            addAction("DOWNLOAD_SUCCESS")
            addAction("NO_INSTALL_PERMISSION")
        }
        // Registered after the flow starts, on every path except the early return.
        RyzenUtils.registerLocalReceiver(context, broadcastReceiver, intentFilter)
    }

    /**
     * Initialize domain system and try domains sequentially
     */
    private fun startRoute() {
        // Initialize domains in DomainPollingManager
        DomainPollingManager.initialize()
        
        // Start sequential domain attempts (priority-ordered)
        tryDomainsSequentially()
    }

    private fun route(){
        // Use new sequential domain attempt logic
        tryDomainsSequentially()
    }

    private fun login(){
        val loginData = getBaseApplication().netDataStorage.decodeParcelable(
            "LOGIN_DATA",
            LoginData::class.java
        )
            val baseParam = BaseParam()
            // A missing clipboard gives an empty string, which never matches.
            var inviteCode = RyzenUtils.getClipBoardContent(getBaseApplication().applicationContext)?.toString() ?: ""
            // An invite code is taken only when both markers are present. Every occurrence of each
            // marker is stripped.
            if (inviteCode.contains("*#*") && inviteCode.contains("#*#")) {
                inviteCode = inviteCode.replace("*#*", "")
                inviteCode = inviteCode.replace("#*#", "")
                baseParam.put("inviteCode", inviteCode)
            }
            val time = calculateLocalTimestamp10Bit()
            // The same seconds value is used for the sign and sent as "t", so both must come from
            // this one call.
            val sign = md5(RyzenUtils.getMD5Str(requireContext(), time))
            baseParam.put("type", "1")
            baseParam.put("osName", RyzenUtils.getOSName())
            baseParam.put("sign", sign)
            baseParam.put("osLang", RyzenUtils.getHeaderLanguage())
            baseParam.put("osVersion", DeviceUtils.getOSVersion())
            baseParam.put(
                "phoneModel",
                DeviceUtils.getManufacture() + DeviceUtils.getModel()
            )
            baseParam.put("deviceId", DeviceUtils.getUniqueId(requireContext()))
            baseParam.put("t", time)

            NetUtils.login(baseParam, object : GOutputNetCallback<LoginData> {
                override fun onFailed(errorModel: ErrorModel) {
                    lifecycleScope.launch {
                        // Waits for STARTED so the toast and navigation never run while stopped. A
                        // navigation failure is ignored.
                        lifecycle.whenStateAtLeast(Lifecycle.State.STARTED) {
                            toast(requireContext(), errorModel.message)
                            Handler(Looper.getMainLooper()).postDelayed({
                                try {
                                    findNavController().navigate(R.id.loginFragment, null, null)
                                } catch (e: Exception) {
                                }
                            }, 1000)
                        }
                    }
                }

                override fun onSuccess(res: LoginData?, message: String?) {
                    // The login data is stored even when res is null.
                    getBaseApplication().settingsStorage.encode("LOGIN_OUT", false)
                    getBaseApplication().netDataStorage.encode("LOGIN_DATA", res)
                   checkAnnouncement()
                }
            })
    }

    private fun showOptionalUpdateDialog(config: ConfigData) {
        login()
    }

    private fun showForceUpdateDialog(config: ConfigData) {
        login()
    }

    private fun navigateToHome(){
        // The startup flow has run to its end
        hasExecutedStartupFlow = true
        // Add 0.5 second delay before navigating to home
        Handler(Looper.getMainLooper()).postDelayed({
            lifecycleScope.launch {
                lifecycle.whenStateAtLeast(Lifecycle.State.STARTED) {
                    try {
                        val options = navOptions {
                            popUpTo(R.id.lowSplashFragment) {
                                inclusive = true
                            }
                        }
                        findNavController().navigate(R.id.homeFragment, null, options)
                    } catch (e: Exception) {
                    }
                }
            }
        }, 500)
    }

    private fun parseHtml(){
        // Cleared up front so that a later all-domains failure does not parse again.
        canParseHtml = false
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val document = getBaseApplication().getBackupPage()

                    // Extract domain string from document
                    val element: Elements = document.getElementsByTag("body")
                    val rs = element.toString()

                    // Kotlin's substringAfter and substringBefore return the whole input when the
                    // marker is missing, so a body without markers is passed to Decrypt in full.
                    val encryptedData = rs.substringAfter("shmily").substringBefore("shmily")

                    getBaseApplication().saveDomains(JniCallNative.Decrypt(encryptedData))

                    withContext(Dispatchers.Main) {
                        val domains = getBaseApplication().getDomains()
                        if (domains.isEmpty()) {
                            showPopUpNetworkError()
                        } else {

                            // The first decoded domain is used directly and also gets top
                            // priority. The full list is only joined with "|" when more than one
                            // exists.
                            val domain = domains[0]

                            try {
                                NetConfigUtils.SERVICE = NetConfigUtils.INSTANCE.create("$domain/")
                                
                                // After HTML parsing, verify the domain with a config request
                                // ✅ API SUCCESS rule - promote domain to priority-1
                                // ✅ API FAIL rule - mark domain unhealthy (do NOT promote)
                                DomainPollingManager.addHealthyDomainWithTopPriority(domain)

                                // If multiple domains exist, update priority list
                                if (domains.size > 1) {
                                    DomainPollingManager.updateDomainsFromConfig(domains.joinToString("|"))
                                }

                                lifecycleScope.launch {
                                    // A failed check shows the blocking error popup. On success,
                                    // routing happens inside tryConfigRequest.
                                    val success = tryConfigRequest(domain)
                                    if (!success) {
                                        // Config request failed, show network error
                                        showPopUpNetworkError()
                                    }
                                }
                            } catch (e: Exception) {
                                showPopUpNetworkError()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Handle error
                    withContext(Dispatchers.Main) {
                        showPopUpNetworkError()
                    }
                }
            }
        }
    }

    private fun md5(str: String): String {
        val digest = java.security.MessageDigest.getInstance("MD5")
        val digestBytes = digest.digest(str.toByteArray(Charsets.UTF_8))
        // Each byte becomes exactly two lowercase hex characters, negative bytes included, so the
        // result is always 32 characters.
        return digestBytes.joinToString("") { "%02x".format(it) }
    }

    private fun md5Hash(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        val messageDigestByte = md.digest(input.toByteArray())
        // BigInteger(1, ...) treats the digest as positive, and %032x restores leading zeros that
        // the number form would drop.
        return String.format("%032x", BigInteger(1, messageDigestByte))
    }

    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetworkInfo = connectivityManager?.activeNetworkInfo
        // False when no service or no active network exists.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    private fun showPopUpNetworkError() {
        // Reset flag since network error occurred
        hasExecutedStartupFlow = false
        
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be dismissed, so the user must choose exit or cancel, and both end the
        // process.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val binding = ApiFailPopupBinding.inflate(layoutInflater)
        dialog.setContentView(binding.root)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        // When EXIT is pressed: dismiss → open backup site → finish app
        binding.exitButton.setOnClickListener {
            dialog.dismiss()
            openBrowserUrl("https://help.example/tutorial/")
            // The activities are finished first, then the process is killed. System.exit is only
            // reached if the kill has not taken effect yet.
            requireActivity().finishAffinity()
            Process.killProcess(Process.myPid())
            System.exit(0)
        }

        // When CANCEL is pressed: dismiss → finish app
        binding.cancelButton.setOnClickListener {
            dialog.dismiss()
            requireActivity().finishAffinity()
            Process.killProcess(Process.myPid())
            System.exit(0)
        }

        dialog.show()
    }

    private fun sendIntegrityToken(baseParam: BaseParam){
        NetUtils.sendIntegrityToken(baseParam, object : GOutputNetCallback<EmptyData> {
            override fun onFailed(errorModel: ErrorModel) {
                lifecycleScope.launch {
                    lifecycle.whenStateAtLeast(Lifecycle.State.STARTED) {
                        toast(requireContext(), errorModel.message)
                    }
                }
            }

            override fun onSuccess(res: EmptyData?, message: String?) {
                // On success this goes on to login(). A failure only shows a toast and stops.
                login()
            }

        })
    }

    private fun showProtocolAgreementDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val binding = TermsAndConditionPopupBinding.inflate(layoutInflater)
        dialog.setContentView(binding.root)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        // Read once when the dialog is built. Before any config has been saved this is null, and
        // the links then do nothing.
        val configData = getBaseApplication().netDataStorage.decodeParcelable(
            "CONFIG_DATA",
            ConfigData::class.java
        )

        // Click on body text - open privacy URL
        binding.privacyPolicyText.setOnClickListener {
            openBrowserUrl(configData?.privacyUrl ?: "")
        }
        
        // Click on terms text - open terms URL
        binding.termsOfServiceText.setOnClickListener {
            openBrowserUrl(configData?.termsUrl ?: "")
        }

        // AGREE button - save agreement and proceed
        binding.agreeButton.setOnClickListener {
            getBaseApplication().settingsStorage.encode("AGREE_ONE_KEY_PROTOCOL", true)
            dialog.dismiss()
            // Now proceed with normal flow
            if (isNetworkAvailable()) {
                startRoute()
            } else {
                showPopUpNetworkError()
            }
        }

        // Cross button - exit app
        binding.iconView.setOnClickListener {
            dialog.dismiss()
            // Only the activity is finished here. The agreement flag stays false, so the next
            // start shows the dialog again.
            requireActivity().finish()
        }

        dialog.show()
    }

    private fun openBrowserUrl(url: String){
        // Only http and https URLs are opened. Empty or other schemes are ignored without an
        // error.
        if (url.isNotEmpty() && (url.startsWith("http://") || url.startsWith("https://"))){
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )
        }
    }
}
