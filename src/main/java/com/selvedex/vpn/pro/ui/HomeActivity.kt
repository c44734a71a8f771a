package com.selvedex.vpn.pro.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.obrovan.model.ConnectState
import com.obrovan.model.NodeItemData
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.DeviceUtils
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.UpdateStateManager
import com.obrovan.utils.baseApplication
import com.obrovan.utils.toast
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.ActivityHomeBinding
import com.selvedex.vpn.pro.databinding.SubsNotifyPopupBinding
import com.selvedex.vpn.pro.v2ray.V2RayServiceManagerCompat
import com.selvedex.vpn.pro.viewmodel.MainViewModel
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.V2RayConfigBuilder
import unnamed.VpnStatus
import unnamed.disconnectRequestCoroutine

/**
 * The one activity: hosts the navigation graph (splash first), the drawer and the bottom bar, and
 * runs the VPN connect and disconnect for the home screen.
 */
class HomeActivity : AppCompatActivity() {

    lateinit var binding: ActivityHomeBinding
    val mainViewModel: MainViewModel by viewModels()

    var filePath: String? = null
    var updateDialog: Dialog? = null
    var expiredDialog: Dialog? = null
    var lastConnectTime = 0L
    /** The core config of the connection being started, until the service reports on it. */
    var pendingConfig: String? = null
    var currentConnectId = ""
    var currentTrojanLink = ""

    /**
     * One receiver serves both registrations in onCreate, so onDestroy must unregister it from the
     * context and from the local broadcast manager.
     */
    private val broadcastReceiver = HomeActivityBroadcastReceiver(this)

    val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The VPN service reports on the app-wide action; downloads report through local broadcasts.
        ContextCompat.registerReceiver(
            this, broadcastReceiver, IntentFilter("com.selvedex.vpn.action.activity"), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        RyzenUtils.registerLocalReceiver(this, broadcastReceiver, IntentFilter().apply {
            addAction("DOWNLOAD_PROGRESS")
            addAction("DOWNLOAD_SUCCESS")
            addAction("DOWNLOAD_FAIL")
            addAction("NO_INSTALL_PERMISSION")
        })

        // Pops back to the existing home destination and keeps it, rather than pushing a second
        // copy.
        binding.homeTab.setOnClickListener { navController.popBackStack(R.id.homeFragment, false) }
        binding.drawerAccount.setOnClickListener {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            navController.navigate(R.id.contactFragment)
        }
        drawerItemInitializer()
        lifecycleScope.launch { observeTabs() }
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is ignored so the local unregister below still runs.
        try {
            unregisterReceiver(broadcastReceiver)
        } catch (e: IllegalArgumentException) {
        }
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        clearConnectionPoolOnPause()
    }

    fun bottomUIController(show: Boolean) {
        binding.bottomLayout.isVisible = show
    }

    fun homeSelected() {
        binding.homeTab.isSelected = true
        binding.homeTab.setTextColor(Color.parseColor("#FF1565C0"))
    }

    fun openDrawerMain() {
        // The drawer is refilled on every open so it shows login data changed since onCreate, such
        // as a membership bought in the meantime.
        drawerItemInitializer()
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Fills the drawer from the stored login data.
     */
    fun drawerItemInitializer() {
        val loginData = baseApplication.getLoginData()
        // Without stored login data the user number and due time show as empty strings instead of
        // failing.
        binding.drawerUserNumber.text = getString(R.string.drawer_user_number, loginData?.userNumber ?: "")
        val vip = baseApplication.isVip()
        binding.drawerUserType.text = getString(if (vip) R.string.drawer_vip else R.string.drawer_free)
        // Free users get the due time hidden, though its text is still filled.
        binding.drawerDueTime.isVisible = vip
        binding.drawerDueTime.text = getString(R.string.drawer_due_time, loginData?.dueTime ?: "")
    }

    fun updateUIState(state: ConnectState) {
        mainViewModel.connectState.value = state
    }

    /**
     * Connects to the selected node: VPN permission first (the connect resumes once granted), then
     * the node's link from the server, the core config with the stored routing mode, and the
     * VPN service. Returns false when the connect could not be started.
     */
    fun startConnect(): Boolean {
        // prepare returns an intent only while the VPN permission is still missing. A null result
        // means it is already granted.
        val permission = VpnService.prepare(this)
        if (permission != null) {
            startActivityForResult(permission, REQUEST_VPN_PERMISSION)
            // onActivityResult calls startConnect again on RESULT_OK, so the connect resumes after
            // the grant.
            return true
        }
        // The stored selection wins. When nothing is stored, the auto model is used.
        val node = baseApplication.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)
            ?: baseApplication.getAutoModel()
        // A node chosen while connected replaces the running connection, whose node is released.
        if (VpnStatus.isCoreRunning() || VpnStatus.isVpnRunning()) {
            disconnectVpn()
        }
        // The state is set before the coroutine so the UI shows connecting while the link and
        // config are fetched.
        VpnStatus.updateState(VpnStatus.VpnState.CONNECTING, "UserConnect")
        lifecycleScope.launch {
            try {
                val profile = fetchConfigFromApi(node)
                // A missing setting counts as "2", which routingModeOf maps to "bypass-lan".
                val routingMode = routingModeOf(baseApplication.settingsStorage.decodeString("pref_routing_mode") ?: "2")
                // The config is built off the main thread. A null config is handled like any other
                // failure in the catch below.
                val config = withContext(Dispatchers.IO) { V2RayConfigBuilder.buildProfileConfig(profile, routingMode) }
                    ?: throw Exception("配置生成失败")
                pendingConfig = config
                lastConnectTime = System.currentTimeMillis()
                startVpnWithConfig(config, routingMode)
            } catch (e: Exception) {
                pendingConfig = null
                VpnStatus.updateState(VpnStatus.VpnState.DISCONNECTED, "ConnectFailed")
                toast(this@HomeActivity, e.message)
            }
        }
        // Every path returns true. Failures inside the coroutine surface through VpnStatus and a
        // toast, not through this value.
        return true
    }

    /**
     * Stops the tunnel and the core, and releases the node on the server.
     */
    fun disconnectVpn() {
        pendingConfig = null
        V2RayServiceManagerCompat.stopV2rayPoint(this)
        // An empty currentConnectId falls back to the stored node's connectid. When both are
        // empty, no release is sent.
        val connectId = currentConnectId.ifEmpty {
            baseApplication.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)?.connectid ?: ""
        }
        if (connectId.isNotEmpty()) disconnectFromServer(connectId)
        currentConnectId = ""
    }

    /**
     * Tells the server the connection connectid is over (/api/connect type 2).
     */
    fun disconnectFromServer(connectid: String) {
        // Without a stored node an empty NodeItemData is passed. The connection itself is named by
        // type and connectid in param.
        val node = baseApplication.settingsStorage.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)
            ?: NodeItemData()
        val param = BaseParam().apply {
            put("type", "2")
            put("connectid", connectid)
        }
        // The request runs in lifecycleScope and is cancelled if the activity is destroyed first.
        lifecycleScope.launch { disconnectRequestCoroutine(param, node) }
    }

    /**
     * The VPN service's reports (key 1 starting, 3 error, 5 core started, 7 stopped); the
     * connectivity result (key 8) goes to the home screen's own receiver.
     */
    fun handleServiceMessage(intent: Intent) {
        // A missing key reads as 0 and matches no branch, as do keys 2, 4, 6 and 8.
        when (intent.getIntExtra("key", 0)) {
            1 -> updateUIState(ConnectState.CONNECTING)
            3 -> {
                pendingConfig = null
                toast(this, intent.getStringExtra("content"))
                updateUIState(ConnectState.DISCONNECT)
            }
            // Key 5 records the start time but leaves the UI state unchanged.
            5 -> {
                pendingConfig = null
                lastConnectTime = System.currentTimeMillis()
            }
            7 -> {
                pendingConfig = null
                updateUIState(ConnectState.DISCONNECT)
                // 0 marks that no connection is running.
                lastConnectTime = 0
            }
        }
    }

    /**
     * The membership has expired: renew (plans screen) or close.
     */
    fun showExpiredUserPopUp() {
        val dialog = Dialog(this)
        // The no-title feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back and outside taps do nothing; only the two buttons close the popup.
        dialog.setCancelable(false)
        val popupBinding = SubsNotifyPopupBinding.inflate(layoutInflater)
        dialog.setContentView(popupBinding.rootView)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dismiss = HomeActivityDismissAction(this, dialog)
        popupBinding.firstLayout.setOnClickListener { dismiss() }
        popupBinding.secondLayout.setOnClickListener {
            dismiss()
            navController.navigate(R.id.subscribeFragment)
        }
        // The content behind the popup is dimmed to 18% opacity.
        binding.contentLayout.alpha = 0.18f
        expiredDialog = dialog
        dialog.show()
    }

    /**
     * Logs in again after a purchase so the stored login data carries the new membership.
     */
    fun refreshUserInfoAfterPayment() {
        val userName = baseApplication.mainStorage.decodeString("username") ?: ""
        val password = baseApplication.mainStorage.decodeString("pass") ?: ""
        // The same t goes into the request and into the sign, so both must come from this one
        // call.
        val t = RyzenUtils.calculateLocalTimestamp10Bit()
        val param = BaseParam().apply {
            // With a stored user name and password this is a type 2 login with them. Otherwise it
            // is type 1 without credentials.
            if (userName.isNotEmpty() && password.isNotEmpty()) {
                put("type", "2")
                put("userName", userName)
                put("password", password)
            } else {
                put("type", "1")
            }
            put("osName", RyzenUtils.getOSName())
            put("osLang", RyzenUtils.getHeaderLanguage())
            put("osVersion", DeviceUtils.getOSVersion())
            put("phoneModel", DeviceUtils.getManufacture() + DeviceUtils.getModel())
            put("deviceId", DeviceUtils.getUniqueId(this@HomeActivity))
            put("t", t)
            put("sign", RyzenUtils.getMD5Str(this@HomeActivity, t).md5())
        }
        NetUtils.login(param, HomeActivityRefreshUserInfoCallback(this))
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A denied permission puts the UI back to DISCONNECT.
        if (requestCode == REQUEST_VPN_PERMISSION) {
            if (resultCode == RESULT_OK) startConnect() else updateUIState(ConnectState.DISCONNECT)
        }
        // Back from the install-permission settings: install the APK saved while waiting for it.
        if (requestCode == REQUEST_INSTALL_PERMISSION && UpdateStateManager.isWaitingForInstallPermission() &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && packageManager.canRequestPackageInstalls()
        ) {
            // The flag is cleared before installing, so a later return from settings does not
            // install again. A null APK path skips the install.
            UpdateStateManager.setWaitingForInstallPermission(false)
            UpdateStateManager.getDownloadedApk()?.let { RyzenUtils.installApk(this, File(it)) }
        }
    }

    fun checkNotificationPermission() {
        // Below API 33 there is no runtime notification permission, so nothing is asked.
        if (Build.VERSION.SDK_INT >= 33 &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_NOTIFICATION)
        }
    }
}

/**
 * The request codes must stay distinct because onActivityResult tells results apart by them.
 */
private const val REQUEST_NOTIFICATION = 10087
private const val REQUEST_VPN_PERMISSION = 10088
internal const val REQUEST_INSTALL_PERMISSION = 10086

/**
 * The routing modes of the settings ("0".."3") as the config builder names them: direct
 * connection = everything through the server, bypass mainland, proxy mainland = all but the local
 * network, GFW list = only blocked sites through the server.
 */
internal fun routingModeOf(mode: String): String = when (mode) {
    "0" -> "global"
    "1" -> "bypass-mainland"
    "3" -> "bypass-lan-china"
    else -> "bypass-lan"
}

/**
 * 32 lowercase hex characters of the MD5 digest.
 */
internal fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { md5ByteToHex(it) }
