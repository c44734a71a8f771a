/*
 * Drives the home screen of the VPN client. It draws one of three status panels for the selected
 * node, turns taps on the connect button into connect or disconnect requests on HomeActivity, and
 * keeps the screen in step with the connection. Connection state flows from VpnStatus.state into
 * mainViewModel.connectState (in initView and initObserver), and the connectState observer then
 * picks updateConnectedUI, connectingUI or disConnected. A tap disables the connect button, and it
 * is re-enabled by a status change, a failed start or the 15-second reset held in
 * connectionTimeoutHandler. One broadcast receiver carries delay-test results and download speed
 * between view creation and onDestroyView, and another carries payment success between onResume
 * and onPause.
 */
package com.selvedex.vpn.pro.ui.fragments.home.fragments.home

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import coil.request.ImageRequest
import com.obrovan.model.ConfigData
import com.obrovan.model.ConnectState
import com.obrovan.model.LoginData
import com.obrovan.model.NodeItemData
import com.obrovan.net.NetUtils
import com.obrovan.net.NodeData
import com.obrovan.utils.GlobalImageLoader
import com.obrovan.utils.PaymentSuccessManager
import com.obrovan.utils.VersionUtils
import com.obrovan.utils.baseApplication
import com.obrovan.utils.toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.databinding.FragmentHomeBinding
import com.selvedex.vpn.pro.databinding.NoticePopupBinding
import com.selvedex.vpn.pro.databinding.PopupViewDownloadBinding
import com.selvedex.vpn.pro.databinding.SubsSuccessPopupBinding
import com.selvedex.vpn.pro.databinding.TermsAndConditionPopupBinding
import com.selvedex.vpn.pro.databinding.UpdateAppPopupBinding
import com.selvedex.vpn.pro.ui.HomeActivity
import com.selvedex.vpn.pro.ui.HomeActivityUpdateProgressCollector
import com.selvedex.vpn.pro.ui.fragments.home.ConnectionAnimationManager
import com.selvedex.vpn.pro.ui.fragments.home.fragments.servers.ServerListBottomSheetFragment
import com.selvedex.vpn.pro.viewmodel.MainViewModel
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import kotlin.math.roundToLong
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ServerDelayStorage
import unnamed.SingBoxStatus
import unnamed.VpnStatus
import unnamed.VpnStatus.VpnState

/**
 * The hard casts to HomeActivity throw ClassCastException under any other host activity. The as?
 * casts skip their call instead.
 */
class HomeFragment : Fragment() {

    /**
     * Scoped to the host activity, so the same MainViewModel instance outlives this fragment's
     * view. Its LiveData values are still set when the view is recreated, which is why observers
     * registered here can receive an old value at once.
     */
    internal val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Registered in onResume and unregistered in onPause, so only payment broadcasts that arrive
     * while the fragment is resumed are seen. The popup needs three things in turn: a matching
     * action, a stored IS_PAYMENT_ATTEMPTED value of "2", and a true result from
     * PaymentSuccessManager.tryShowPaymentSuccess.
     */
    private val paymentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.selvedex.vpn.PAYMENT_SUCCESS") {
                // decodeString may hand back null, and Kotlin's nullable equals then returns
                // false. A missing value therefore ends the handler, just like any value other
                // than "2".
                if (!baseApplication.mainStorage
                        .decodeString(IS_PAYMENT_ATTEMPTED)
                        .equals("2")
                ) return

                // 使用单例管理器，确保只处理一次
                if (com.obrovan.utils.PaymentSuccessManager.tryShowPaymentSuccess()) {
                    // showPopupPaymentSuccess needs an attached fragment for requireContext.
                    // Writing "3" before the popup shows means initView's identical "2" check will
                    // not open it a second time.
                    if (isAdded) {
                        baseApplication.mainStorage
                            .encode(IS_PAYMENT_ATTEMPTED, "3")
                        showPopupPaymentSuccess()
                    }
                }
            }
        }
    }

    /**
     * Reconciles three views of the connection: the state the system reports through
     * VpnStatus.queryState, the last state held in VpnStatus.state, and the UI state in
     * mainViewModel.connectState. It runs at the end of onViewCreated and on every onResume. Any
     * exception, such as requireContext failing while detached, is swallowed and leaves the state
     * as it was.
     */
    private fun refreshConnectionStateOnResume() {
        try {
            val current = VpnStatus.queryState(requireContext())
            val uiState = mainViewModel.connectState.value
            val last = VpnStatus.state.value

            // Flips between CONNECTING and DISCONNECTED in either direction are not pushed, so a
            // CONNECTING set by the app survives a query that does not see the tunnel yet. Any
            // other mismatch is pushed; for example, last CONNECTED with a queried DISCONNECTED
            // becomes DISCONNECTED.
            if (current != last &&
                !(current == VpnState.CONNECTING && last == VpnState.DISCONNECTED) &&
                !(last == VpnState.CONNECTING && current == VpnState.DISCONNECTED)) {
                VpnStatus.updateState(current, "SystemQuery")
            }

            // Only CONNECTED and DISCONNECTED change anything here. CONNECTING and DISCONNECTING
            // are left to the status callbacks and observers.
            when (current) {
                VpnState.CONNECTED -> {
                    // isServiceRunning is raised only when the UI lagged behind the system, but
                    // the panel is redrawn through updateConnectedUI either way.
                    if (uiState != ConnectState.CONNECTED) {
                        mainViewModel.isServiceRunning.value = true
                        if (!isConnectFired) isConnectFired = true
                    }
                    // A null manager yields null, which is not true, so the branch runs, but
                    // resumeTimer on the null reference does nothing.
                    if (connectionAnimationManager?.isTimerRunning() != true) {
                        connectionAnimationManager?.resumeTimer()
                    }
                    // 强制更新UI，确保显示正确状态
                    updateConnectedUI()
                }

                VpnState.DISCONNECTED -> {
                    // Lowering isServiceRunning while connectState is still CONNECTED lets the
                    // isServiceRunning observer in setupViewModelObserver publish DISCONNECTED to
                    // VpnStatus. initObserver then turns that into the disconnected panel.
                    if (uiState == ConnectState.CONNECTED) {
                        isConnectFired = false
                        mainViewModel.isServiceRunning.value = false
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            // 状态刷新异常
        }
    }

    /**
     * Registered by startListenDelayTestBroadcast and unregistered in onDestroyView. It branches
     * on the int extra "key". A missing extra gives 0 and a null intent gives null, and neither
     * matches a branch, so such a broadcast is ignored.
     */
    private val mDelayTestReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val key = intent?.getIntExtra("key", 0)
            when (key) {
                8 -> {
                    // The raw content string is stored unchanged. The delayTestResult observer in
                    // setupViewModelObserver reads its text to decide whether the connection
                    // passed.
                    val maxDelay = intent?.getStringExtra("content")
                    mainViewModel.delayTestResult.value = maxDelay
                }
                9 -> {
                    // The content extra must be a Serializable Pair of a String and a Long. Its
                    // first element is stored with its delay in ServerDelayStorage, then mapped
                    // through getServerPosition into testedServerPosition.
                    val contentData =
                        intent?.getSerializableExtra("content") as Pair<String, Long>;
                    ServerDelayStorage.saveDelay(contentData.first, contentData.second)
                    mainViewModel.testedServerPosition.value = mainViewModel.getServerPosition(contentData.first)
                }
                10236 ->{
                    // The content is parsed as a Double and rounded to the nearest Long, so "12.6"
                    // becomes 13 and "12.4" becomes 12. A missing or non-numeric value stores 0.
                    val value = intent?.getStringExtra("content")?.toDoubleOrNull()?.roundToLong() ?: 0L;
                    mainViewModel.downloadSpeed.value = value
                }
            }
        }
    }
    /**
     * refreshConnectionStateOnResume raises this when the system reports CONNECTED ahead of the
     * UI. It is cleared on a resumed disconnect, and in initView unless the core is running and
     * the UI already shows CONNECTED.
     */
    var isConnectFired = false
    var isDisconnectVpn = false
    var isConnectionTimedOut = false
    var connectionStartTime: Long? = null
    var disconnectionStartTime: Long? = null

    /**
     * Holds the handler of the 15-second button reset armed by the connect button. It is cleared
     * when the status reaches the started ordinal, when the connectivity test fails, on the next
     * tap and in onDestroyView, so the reset runnable does not fire after the button has settled.
     */
    private var connectionTimeoutHandler: android.os.Handler? = null

    /**
     * Together with lastStatusUpdateTime, this remembers the last handled status so
     * handleSingBoxStatusChange can drop quick repeats.
     */
    private var lastSingBoxStatus: SingBoxStatus? = null
    private var lastStatusUpdateTime = 0L
    /**
     * Assigned in onCreateView. Any access before that throws
     * UninitializedPropertyAccessException, so handlers that touch it must not run before the view
     * exists.
     */
    lateinit var binding: FragmentHomeBinding
    private val singBoxCallback = object {
        fun onStatusChanged(status: SingBoxStatus) {
            handleSingBoxStatusChange(status)
        }
    }

    /**
     * Maps core status changes onto VpnStatus and the connect button. A repeat of the last status
     * within 300 ms is dropped: with the same status at 1000 ms and 1200 ms, the second is
     * ignored, while one at 1350 ms is handled. A different status is always handled. The branches
     * use the enum ordinal, so reordering the SingBoxStatus constants changes what each branch
     * handles.
     */
    private fun handleSingBoxStatusChange(status: SingBoxStatus) {
        val currentTime = System.currentTimeMillis()
        // 300ms内重复的相同状态直接忽略
        if (lastSingBoxStatus == status && currentTime - lastStatusUpdateTime < 300L) {
            return
        }
        lastSingBoxStatus = status
        lastStatusUpdateTime = currentTime

        // 按序号处理：0 已停止，1 启动中，2 已启动，3 停止中
        when (status.ordinal) {
            0 -> {
                mainViewModel.isServiceRunning.value = false
                VpnStatus.updateState(VpnState.DISCONNECTED, "UI-Disconnected")
                // Only the stopped and started branches re-enable the button. The stopping branch
                // disables it, so a tap cannot land mid-shutdown.
                binding.connectButton.isEnabled = true
                binding.connectButton.isClickable = true
            }

            1 -> {
                VpnStatus.updateState(VpnState.CONNECTING, "V2Ray-Starting")
            }

            2 -> {
                // The connection has reached its started state, so the pending 15-second reset is
                // cancelled before the state is published.
                connectionTimeoutHandler?.removeCallbacksAndMessages(null)
                connectionTimeoutHandler = null
                VpnStatus.updateState(VpnState.CONNECTED, "V2Ray-Started-MainProcess")
                mainViewModel.isServiceRunning.value = true
                binding.connectButton.isEnabled = true
                binding.connectButton.isClickable = true
            }

            3 -> {
                VpnStatus.updateState(VpnState.DISCONNECTING, "V2Ray-Stopping")
                binding.connectButton.isEnabled = false
                binding.connectButton.isClickable = false
            }
        }
    }

    /**
     * Draws the connected panel for the node stored under SELECTED_NODE, read fresh on each call.
     * Flags are loaded into all three panels, not just the visible one, so a later panel switch
     * already shows the current node. A null node gives an empty URL, which loadUrl turns into the
     * default flag.
     */
    fun connectedUI() {
        binding.connectButton.isEnabled = true
        binding.connectButton.isClickable = true
        val currentNode = baseApplication.settingsStorage.decodeParcelable(
            "SELECTED_NODE", NodeItemData::class.java,
        )

        loadUrl(binding.disconnectedPanel.imageView, currentNode?.getCountryIcon() ?: "");
        loadUrl(binding.connectingPanel.panelFlag, currentNode?.getCountryIcon() ?: "")
        loadUrl(binding.connectedPanel.panelFlag, currentNode?.getCountryIcon() ?: "");

        // Exactly one of the three status panels is visible at a time.
        binding.connectedPanel.rootView.visibility = View.VISIBLE;
        binding.connectingPanel.rootView.visibility = View.GONE;
        binding.disconnectedPanel.rootView.visibility = View.GONE;

        // The connected ring uses ylj_round_stroke_ylj_v_3. disConnected uses
        // ylj_round_stroke_ylj_r_3, and connectingUI hides the ring.
        binding.homeRing.background =
            requireContext().getDrawable(R.drawable.ylj_round_stroke_ylj_v_3);
        binding.homeRing.visibility = View.VISIBLE;

        binding.connectedPanel.panelNodeName.text = currentNode?.getCountryName();
        binding.connectedPanel.timerText.visibility = View.VISIBLE;
        binding.connectedPanel.statusText.text = getString(R.string.ylj_connected_status);

    }

    /**
     * Returns true only when the package manager names one of the two listed packages as this
     * app's installer. A null installer name gives false.
     */
    fun verifyInstallerId(): Boolean {
        val validInstallers: List<String> = ArrayList(listOf("com.android.vending", "com.google.android.feedback"))
        val installer = baseApplication
            .packageManager
            .getInstallerPackageName(baseApplication.packageName)

        return installer != null && validInstallers.contains(installer)
    }

    /**
     * Posts the check to the main looper one second later. The host activity is looked up only
     * when the runnable runs, so if the fragment has lost its activity by then, the check is
     * skipped.
     */
    private fun checkNotificationPermissionIfNeeded() {

        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            (activity as? HomeActivity)?.checkNotificationPermission()
        }, 1000)
    }

    /**
     * Shows at most one startup dialog: the update dialog when the configured version compares as
     * newer, otherwise the notice dialog. Every other exit falls through to showNoticePopup: a
     * missing or blank version, an invalid version string on either side, or an exception. An
     * exception from that fallback is swallowed.
     */
    fun checkIfUpdateIsAvailable() {
        try {
            val config = baseApplication.netDataStorage.decodeParcelable(
                "CONFIG_DATA", ConfigData::class.java
            )
            if (config?.getAndroidVersion().isNullOrBlank()) {
                showNoticePopup()
                return
            }
            val latestVersion = config?.getAndroidVersion() ?: ""
            if (!VersionUtils.isValidVersion("1.0.85") || !VersionUtils.isValidVersion(latestVersion)) {
                showNoticePopup()
                return
            }
            // Only a result of exactly -1 from compareVersions, comparing the fixed "1.0.85" with
            // the configured version, opens the update dialog. Any other result goes to the notice
            // dialog.
            if (VersionUtils.compareVersions("1.0.85", latestVersion) == -1) {
                updateAppPopUp(config)
            } else {
                showNoticePopup()
            }
        } catch (e: Exception) {
            try {
                showNoticePopup()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds a cancelable, untitled dialog 85% of the screen width: a 1080-pixel-wide display
     * gives (1080 * 0.85f).toInt() = 918 pixels. The width comes from the system display metrics,
     * not from the activity window. The top view starts the download, and the icon and message
     * views dismiss the dialog. Progress from mainViewModel.downloadProgress is collected into the
     * dialog until it is dismissed.
     */
    fun updateAppPopUp(data: ConfigData?) {
        val mDialog = Dialog(requireContext())
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)
        val updatePopupBinding: UpdateAppPopupBinding =
            UpdateAppPopupBinding.inflate(layoutInflater)
        mDialog.setContentView(updatePopupBinding.rootView)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        val width = (Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels).width() * 0.85f).toInt()
        mDialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)

        // 设置弹窗内容
        updatePopupBinding.updateBtnTxt.text = "V" + data?.getAndroidVersion();
        updatePopupBinding.updateDescriptionTxt.text = data?.getAndroidVersionDesc();

        // The version gets a V prefix after the title string, so "1.0.90" reads as V1.0.90 here
        // and on the button above.
        updatePopupBinding.cantUpdateTxt.text = getString(R.string.ylj_app_update_title) + " V" + data?.getAndroidVersion();
        // This tap leaves the dialog open so the progress collector can keep updating it. Only an
        // exception while starting the download closes it.
        updatePopupBinding.topBackgroundView.setOnClickListener {
            binding.rootView.alpha = 1f;
            try {
                // 进行应用内下载
                if (!verifyInstallerId()) {
                    startDirectDownload(data)
                } else {
                    startDirectDownload(data)
                }
            } catch (e: Exception) {
                mDialog.dismiss()
            }
        }

        // 稍后再说按钮
        updatePopupBinding.iconView.setOnClickListener {
            // Dismissing also runs the dismiss listener below, so markUpdateDismissed is called
            // twice for this tap. Every dismissal, including a back press or an outside touch,
            // marks the update as dismissed through that listener.
            binding.rootView.alpha = 1f;
            mDialog.dismiss()
            com.obrovan.utils.UpdateStateManager.markUpdateDismissed()
        }

        updatePopupBinding.messageText.setOnClickListener {
            binding.rootView.alpha = 1f;
            mDialog.dismiss()
            com.obrovan.utils.UpdateStateManager.markUpdateDismissed()
            toast(baseApplication, "将在稍后提醒您更新");
        }

        // Runs in the fragment's lifecycleScope rather than the view's, and the collector writes
        // into updatePopupBinding. Cancelling the job in the dismiss listener stops those writes
        // once the dialog is gone.
        val progressJob = lifecycleScope.launch {
            mainViewModel.downloadProgress.collect(HomeActivityUpdateProgressCollector(requireActivity() as HomeActivity, updatePopupBinding))
        }

        // 对话框消失监听
        mDialog.setOnDismissListener { dialog ->
            // 弹窗关闭时，标记更新已被用户处理
            com.obrovan.utils.UpdateStateManager.markUpdateDismissed()
            progressJob.cancel()
        }
        (requireActivity() as HomeActivity).updateDialog = mDialog
        // The dialog is handed to HomeActivity as updateDialog just before it shows, so the
        // activity holds its own reference to it.
        mDialog.show()
    }
    /**
     * Starts the APK download through WorkManager. A blank URL returns without any message, and a
     * missing network connection returns with a toast. Otherwise the config fields are copied into
     * an UpdateInfoData, serialized with Gson under the input key "UpdateInfoData" and enqueued as
     * a one-time DownloadWorker request. The tag "app_update_download" lets WorkManager look the
     * request up or cancel it by tag. A thrown exception shows a failure toast.
     */
    private fun startDirectDownload(data: ConfigData?) {
        try {
            // 检查APK下载地址
            val downloadUrl = data?.getAndroidVersionUrl()
            if (downloadUrl.isNullOrBlank()) {
                return  // 即使失败也不显示错误
            }

            // 检查网络连接
            if (!com.obrovan.utils.RyzenUtils.isNetworkConnected(requireContext())) {
                toast(baseApplication, "请检查网络连接");
                return
            }

            // 构建UpdateInfoData格式的JSON
            val updateInfoData = com.obrovan.model.UpdateInfoData().apply {
                // Null config fields become empty strings, so the serialized JSON always carries
                // all three keys; Gson omits null fields by default.
                download_url = data?.getAndroidVersionUrl() ?: ""
                version_desc = data?.getAndroidVersionDesc() ?: ""
                soft_version = data?.getAndroidVersion() ?: ""
            }

            // 使用DownloadWorker下载
            val updateInfoJson = com.google.gson.Gson().toJson(updateInfoData)
            val inputData = androidx.work.Data.Builder()
                .putString("UpdateInfoData", updateInfoJson)
                .build()

            val downloadRequest = androidx.work.OneTimeWorkRequestBuilder<com.obrovan.service.DownloadWorker>()
                .setInputData(inputData)
                .addTag("app_update_download")
                .build()

            androidx.work.WorkManager.getInstance(requireContext()).enqueue(downloadRequest)

            toast(baseApplication, "开始下载更新...");

        } catch (e: Exception) {
            toast(baseApplication, "下载启动失败，请重试")
        }
    }

    /**
     * Keeps up to three recently used nodes, newest first, as a JSON list under RECENTLY_NODE_LIST
     * in nodeStorage. Nodes are matched by country id only. A node already in the list is neither
     * moved nor rewritten, so with [A,B] stored, selecting B leaves [A,B]. Nothing is stored when
     * no node is selected.
     */
    private fun updateSaveNodeList(){
        val selectNode: NodeItemData? = baseApplication.settingsStorage.decodeParcelable(
            "SELECTED_NODE", NodeItemData::class.java
        )
        if (selectNode == null) return;

        val recentlyNodeList: String? =
            baseApplication.nodeStorage.decodeString("RECENTLY_NODE_LIST")
        var recentlyNodeListData: MutableList<NodeItemData> = mutableListOf()
        if (!recentlyNodeList.isNullOrEmpty()){
            // Gson returns null for stored "null" text, hence the fallback to an empty list.
            recentlyNodeListData = Gson().fromJson<MutableList<NodeItemData>>(
                recentlyNodeList,
                object : TypeToken<MutableList<NodeItemData?>?>() {}.type
            ) ?: mutableListOf()
        }


        var isNewNode = true
        for ( item in recentlyNodeListData){
            if (item.getCountryId() == selectNode.getCountryId()){
                isNewNode = false
                break
            }
        }
        if (isNewNode){
            // When the list is full, the last entry, the oldest, is dropped before the insert, so
            // [A,B,C] plus D gives [D,A,B].
            if (recentlyNodeListData.size >= 3){
                recentlyNodeListData.removeAt(recentlyNodeListData.size - 1)
            }
            recentlyNodeListData.add(0,selectNode)
            baseApplication.nodeStorage.encode(
                "RECENTLY_NODE_LIST",
                Gson().toJson(recentlyNodeListData)
            )
        }

    }

    /**
     * Called when a connectivity result reports success. Its only effect is recording the node in
     * the recent list.
     */
    private fun connectSuccess(){
        updateSaveNodeList()
    }

    /**
     * Sets up the screen in a fixed order. It resets isConnectFired, shows the once-per-process
     * startup dialog and then the terms dialog until accepted. It then stores a default node,
     * draws the node row, registers observers, copies VpnStatus.state into connectState and checks
     * for a pending payment popup. The terms dialog is shown after the startup dialog, so both can
     * be open at once, with the terms on top.
     */
    private fun initView() {
        // 检查服务是否在运行
        val isServiceActive = VpnStatus.isCoreRunning()

        // 服务未运行或界面不是已连接状态时，重置isConnectFired
        if (!(isServiceActive && mainViewModel.connectState.value == ConnectState.CONNECTED)) {
            // isConnectFired stays set only when the core runs and the UI already shows CONNECTED.
            isConnectFired = false
        }

        // isNoticePopupShown lives on the application object, so this block runs once per process,
        // not once per view. If the app is connected at that moment, the flag is still set, and
        // the update and notice check is skipped for the rest of the process.
        if (!baseApplication.isNoticePopupShown) {
            baseApplication.isNoticePopupShown = true// 弹电子协议之前就改一下弹窗状态
            if (mainViewModel.connectState.value != ConnectState.CONNECTED) {
                checkIfUpdateIsAvailable();
            }
        }
        if (!baseApplication.settingsStorage.decodeBool("AGREE_ONE_KEY_PROTOCOL")) {
            termsAndConditionPopUp();
        }

        val selectNode: NodeItemData? = baseApplication.settingsStorage.decodeParcelable(
            "SELECTED_NODE", NodeItemData::class.java
        );
        // The auto model is written to storage, but selectNode stays null here. The label and flag
        // below therefore use the auto title and the default flag until the next initView.
        if (selectNode == null) {
            baseApplication.settingsStorage.encode(
                "SELECTED_NODE",
                baseApplication.getAutoModel()
            )
        }

        // A null node or a country id of 0 counts as the auto node and shows the auto title. A
        // real node with a null name falls back to that title as well.
        val selectedNode = (selectNode?.getCountryId() ?: 0) != 0;
        if (!selectedNode) {
            binding.nodeName.text = getString(R.string.ylj_auto_node_title)
        } else binding.nodeName.text = selectNode?.getCountryName() ?: getString(R.string.ylj_auto_node_title)

        val icon = selectNode?.getCountryIcon() ?: ""
        loadUrl(binding.nodeFlag, icon)

        // Registers the delay-test and service-running observers, and also re-registers the
        // delay-test receiver.
        setupViewModelObserver();
        // The when expression must be exhaustive over VpnState, so a new VpnState constant stops
        // compilation here and in initObserver until both mappings are extended.
        val state = when (VpnStatus.state.value) {
            VpnState.DISCONNECTED -> ConnectState.DISCONNECT
            VpnState.CONNECTING -> ConnectState.CONNECTING
            VpnState.CONNECTED -> ConnectState.CONNECTED
            VpnState.DISCONNECTING -> ConnectState.DISCONNECTING
        }
        // Assigning to the LiveData notifies its observers even when the value is equal, so the
        // guard avoids redrawing the panel when nothing changed.
        if (mainViewModel.connectState.value != state) {
            mainViewModel.connectState.value = state
        }

        val isPaymentAttempted = baseApplication.mainStorage.decodeString(IS_PAYMENT_ATTEMPTED)

        // The same "2" gate and manager check as paymentReceiver, so a "2" stored while the
        // receiver was unregistered is still acted on when the view is created.
        if (isPaymentAttempted == "2") {
            // 检查是否已经显示过
            if (com.obrovan.utils.PaymentSuccessManager.tryShowPaymentSuccess()) {
                baseApplication.mainStorage.encode(IS_PAYMENT_ATTEMPTED, "3")
                showPopupPaymentSuccess()
            }
        }

    }

    private var animationTimeoutHandler: android.os.Handler? = null
    private var repeatAnimationHandler: android.os.Handler? = null

    /**
     * Created in initAnimationManager, then cleaned up and nulled in onDestroyView. Callers reach
     * it only through ?., so calls before it exists or after the view is destroyed do nothing.
     */
    var connectionAnimationManager: ConnectionAnimationManager? = null

    /**
     * The manager gets the view lifecycle scope, so coroutines it launches there end with the
     * view. Each timer tick is written into the connected panel's timer text.
     */
    private fun initAnimationManager() {
        val manager = ConnectionAnimationManager(
            binding.connectAnimation,
            viewLifecycleOwner.lifecycleScope,
            requireContext()
        )
        manager.onTimerUpdate = { timeString ->
            binding.connectedPanel.timerText.text = timeString
        }
        connectionAnimationManager = manager
    }

    /**
     * Shows the login notice as a full-screen, non-cancelable dialog, so the button is the only
     * way to close it. Nothing is shown when LOGIN_DATA is missing or its notice text is empty,
     * though the dialog is still built.
     */
    private fun showNoticePopup() {
        val netDataStorage = baseApplication.netDataStorage;
        val loginData = netDataStorage?.decodeParcelable(
            "LOGIN_DATA", LoginData::class.java
        )
        val notice = loginData?.getNotice() ?: ""
        val noticeUrl = loginData?.getNoticeUrl() ?: ""

        val mDialog = Dialog(requireContext())
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val noticePopupBinding: NoticePopupBinding = NoticePopupBinding.inflate(layoutInflater)
        mDialog.setContentView(noticePopupBinding.rootView)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        noticePopupBinding.secondText.text = notice

        // 根据是否有公告详情设置按钮文字
        val btnUpdate = noticePopupBinding.contentLayout
        // The button label is taken as the first child of contentLayout. That child must stay a
        // TextView, or the cast throws ClassCastException.
        val btnText = btnUpdate.getChildAt(0) as TextView

        // When a detail URL exists, the button opens it. With no URL it only closes the dialog.
        if (noticeUrl.isNotEmpty()) {
            btnText.text = getString(R.string.ylj_check_now)
        } else {
            btnText.text = getString(R.string.ylj_notive_popup_you_know)
        }

        btnUpdate.setOnClickListener {
            binding.rootView.alpha = 1f;
            if (noticeUrl.isEmpty()) {
                // 没有详情链接，直接关闭弹窗
                mDialog.dismiss()
            } else {
                // 有详情链接，跳转到公告页面
                val browserIntent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(noticeUrl)
                )
                // The dialog is dismissed before the browser starts, so it is gone when the user
                // comes back.
                mDialog.dismiss()
                startActivity(browserIntent)
            }
        }

        mDialog.dismiss()

        // 没有公告内容时不显示弹窗
        if (notice.isNotEmpty()) {
            mDialog.show()
        }
    }

    /**
     * Refreshes user info on HomeActivity first, then shows a non-cancelable dialog. Both of its
     * close controls write "0" to IS_PAYMENT_ATTEMPTED, so neither the "2" check in
     * paymentReceiver nor the one in initView matches afterward.
     */
    private fun showPopupPaymentSuccess() {
        (activity as? HomeActivity)?.refreshUserInfoAfterPayment()

        val mDialog = Dialog(requireContext())
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val subsSuccessPopupBinding: SubsSuccessPopupBinding =
            SubsSuccessPopupBinding.inflate(layoutInflater)
        mDialog.setContentView(subsSuccessPopupBinding.rootView)
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        subsSuccessPopupBinding.contentLayout.setOnClickListener {
            baseApplication.mainStorage.encode(IS_PAYMENT_ATTEMPTED, "0")
            mDialog.dismiss()
        }
        subsSuccessPopupBinding.imageView.setOnClickListener {
            baseApplication.mainStorage.encode(IS_PAYMENT_ATTEMPTED, "0")
            mDialog.dismiss()
        }
        mDialog.show()
    }

    /**
     * Raises isDisconnectVpn and leaves the actual teardown to HomeActivity.disconnectVpn. The as?
     * cast skips the call under another host, but requireActivity still throws when the fragment
     * is detached.
     */
    fun disConnect() {
        isDisconnectVpn = true
        (requireActivity() as? HomeActivity)?.disconnectVpn()
    }

    /**
     * Requests the node list only when the cached text is empty. The callback gets the fragment
     * through a WeakReference, so the pending request holds no strong reference to it.
     */
    private fun checkCachedNodeList(nodeList: String) {
        if (nodeList.isEmpty()) {
            val fragmentRef = WeakReference(this)
            NetUtils.getNodeList(CheckCachedNodeListCallback(fragmentRef))
        }
    }


    /**
     * Collection of VpnStatus.state starts each time the view reaches STARTED and stops below it,
     * so the mapping into connectState resumes whenever the user returns to the screen. The
     * connectState observer then draws the matching panel. Any state other than the three listed,
     * such as NoNe or DISCONNECT, goes to disConnected with an empty message, which clears any
     * earlier error text.
     */
    private fun initObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // 将VPN状态同步到界面连接状态
                VpnStatus.state.collect { vpnState ->
                    val connectState = when (vpnState) {
                        VpnState.DISCONNECTED -> ConnectState.DISCONNECT
                        VpnState.CONNECTING -> ConnectState.CONNECTING
                        VpnState.CONNECTED -> ConnectState.CONNECTED
                        VpnState.DISCONNECTING -> ConnectState.DISCONNECTING
                    }
                    if (mainViewModel.connectState.value != connectState) {
                        mainViewModel.connectState.value = connectState
                    }
                }
            }
        }

        // 根据连接状态更新界面
        mainViewModel.connectState.observe(viewLifecycleOwner) { connectState ->
            when (connectState) {
                ConnectState.CONNECTED -> updateConnectedUI()
                ConnectState.CONNECTING -> connectingUI(true)
                ConnectState.DISCONNECTING -> connectingUI(false)
                else -> disConnected("")
            }
        }
    }

    private fun showDownloadProgress() {
        val mDialog = Dialog(requireContext())
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val popupViewDownloadBinding: PopupViewDownloadBinding =
            PopupViewDownloadBinding.inflate(layoutInflater)
        mDialog.setContentView(popupViewDownloadBinding.rootView)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                mainViewModel.downloadProgress.collect { }
            }
        }
        mDialog.show()
    }

    /**
     * A blank URL gets the default flag at once, without a request. Otherwise an image request
     * targeting the view is enqueued on the shared loader and completes asynchronously. The same
     * default drawable serves as placeholder and error image, so a slow or failed load does not
     * leave the view empty.
     */
    private fun loadUrl(view: ImageView, url: String) {
        val imageLoader = GlobalImageLoader.getInstance(requireContext())

        // 空地址时直接使用默认图片
        if (url.isBlank()) {
            view.setImageResource(R.drawable.country_default)
            return
        }

        val request = ImageRequest.Builder(requireContext())
            .data(url)
            .target(view)
            .placeholder(R.drawable.country_default)
            .error(R.drawable.country_default)
            .build()

        imageLoader.enqueue(request)
    }

    private fun openBrowserUrl(url: String) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }
    }

    /**
     * Shows the connecting panel for both directions. A loading value of true writes the
     * connecting status and false writes the disconnecting one, into both the status and timer
     * texts. The ring is hidden, and flags are refreshed in all three panels as in connectedUI.
     */
    fun connectingUI(loading: Boolean) {
        val currentNodeData = baseApplication.settingsStorage.decodeParcelable(
            "SELECTED_NODE",
            NodeItemData::class.java
        );

        loadUrl(binding.disconnectedPanel.imageView, currentNodeData?.getCountryIcon() ?: "");
        loadUrl(binding.connectingPanel.panelFlag, currentNodeData?.getCountryIcon() ?: "");
        loadUrl(binding.connectedPanel.panelFlag, currentNodeData?.getCountryIcon() ?: "");

        binding.connectedPanel.rootView.visibility = View.GONE;
        binding.connectingPanel.rootView.visibility = View.VISIBLE;
        binding.disconnectedPanel.rootView.visibility = View.GONE;
        binding.homeRing.visibility = View.GONE;

        binding.connectingPanel.panelNodeName.text = currentNodeData?.getCountryName();
        val text =
            if (loading) getString(R.string.ylj_connecting_status) else getString(R.string.dis_connect_now);
        binding.connectingPanel.statusText.text = text
        binding.connectingPanel.timerText.text = text
    }

    /**
     * Shows the disconnected panel with error as its first text and re-enables the connect button,
     * so every path that ends in the disconnected panel also releases the button.
     */
    fun disConnected(error: String) {
        binding.connectButton.isEnabled = true
        binding.connectButton.isClickable = true
        val currentNodeData = baseApplication.settingsStorage.decodeParcelable(
            "SELECTED_NODE",
            NodeItemData::class.java
        )
        loadUrl(binding.disconnectedPanel.imageView, currentNodeData?.getCountryIcon() ?: "");
        loadUrl(binding.connectingPanel.panelFlag, currentNodeData?.getCountryIcon() ?: "");
        loadUrl(binding.connectedPanel.panelFlag, currentNodeData?.getCountryIcon() ?: "");

        binding.connectedPanel.rootView.visibility = View.GONE;
        binding.connectingPanel.rootView.visibility = View.GONE;
        binding.disconnectedPanel.rootView.visibility = View.VISIBLE;

        binding.disconnectedPanel.firstText.text = error

        binding.homeRing.background =
            requireContext().getDrawable(R.drawable.ylj_round_stroke_ylj_r_3);
        binding.homeRing.visibility = View.VISIBLE;

        // 根据选中的节点ID设置文本
        if (currentNodeData == null || currentNodeData.getCountryId() == 0) {
            // 自动节点时显示"自动节点"文本
            binding.disconnectedPanel.secondText.text = getString(R.string.ylj_auto_node_title)
        } else {
            // 选中具体节点时显示节点名称
            binding.disconnectedPanel.secondText.text = currentNodeData.getCountryName() ?: getString(R.string.ylj_auto_node_title)
        }
    }

    /**
     * Shows the full-screen, non-cancelable terms dialog. Agreeing stores AGREE_ONE_KEY_PROTOCOL
     * so initView stops showing it, while the close icon finishes the activity instead. The config
     * is read once when the dialog is built, so both links use the URLs stored at that moment.
     */
    private fun termsAndConditionPopUp() {
        val mDialog = Dialog(requireContext())
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)
        val termsAndConditionPopupBinding: TermsAndConditionPopupBinding =
            TermsAndConditionPopupBinding.inflate(layoutInflater)
        mDialog.setContentView(termsAndConditionPopupBinding.rootView)
        mDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )

        val config = baseApplication.netDataStorage.decodeParcelable(
            "CONFIG_DATA", ConfigData::class.java
        )
        termsAndConditionPopupBinding.agreeButton.setOnClickListener {
            baseApplication.settingsStorage.encode("AGREE_ONE_KEY_PROTOCOL", true)
            binding.rootView.alpha = 1f;
            mDialog.dismiss()
        }
        termsAndConditionPopupBinding.iconView.setOnClickListener {
            binding.rootView.alpha = 1f;
            mDialog.dismiss();
            requireActivity().finish()
        }
        termsAndConditionPopupBinding.termsOfServiceText.setOnClickListener {
            openBrowserUrl(config?.getTermsUrl() ?: "")
        }
        termsAndConditionPopupBinding.privacyPolicyText.setOnClickListener {
            openBrowserUrl(config?.getPrivacyUrl() ?: "")
        }
        mDialog.show();
    }

    /**
     * Handles both connect-button taps (state true) and view creation (state false). isCheck is
     * true when either the core or the VPN reports running. With state true and nothing running,
     * the node and account checks run, followed by continueConnectionProcess. With state true and
     * something running, the tap means disconnect. With state false, only a pending "startConnect"
     * argument does anything.
     */
    private fun initConnection(state: Boolean = false) {
        val isCheck = VpnStatus.isCoreRunning() || VpnStatus.isVpnRunning();
        val pendingStartConnect = arguments?.getBoolean("startConnect", false) ?: false;

        if (state && !isCheck) {
            val nodeData: NodeItemData? = baseApplication.settingsStorage.decodeParcelable(
                "SELECTED_NODE", NodeItemData::class.java
            )

            // 检查是否需要VIP权限
            if (nodeData != null && !baseApplication.isVip() && nodeData.getCountryId() != 0) {
                // A non-VIP may use the auto node (id 0) or no stored node at all. Any other node
                // is refused with this toast. Each early return re-enables the button after 100
                // ms, and the 15-second reset armed by the click then finds the button enabled and
                // does nothing.
                Toast.makeText(requireContext(), "请升级高级会员使用此节点", Toast.LENGTH_LONG).show()

                // 延迟恢复按钮状态
                android.os.Handler().postDelayed({
                    binding.connectButton.isEnabled = true
                    binding.connectButton.isClickable = true
                }, 100)
                return
            }

            if (baseApplication.isExpired()) {
                android.os.Handler().postDelayed({
                    binding.connectButton.isEnabled = true
                    binding.connectButton.isClickable = true
                }, 100)
                return
            }

            continueConnectionProcess(pendingStartConnect)
            return
        }
        if (state) {
            if (isCheck) {
                // DISCONNECTING is published before the teardown starts, so the disconnecting
                // panel shows right away.
                VpnStatus.updateState(VpnState.DISCONNECTING, "UserDisconnect")
                disConnect()
            } else if (!startConnect()) {
                android.os.Handler().postDelayed({
                    binding.connectButton.isEnabled = true
                    binding.connectButton.isClickable = true
                }, 100)
            }
        } else {
            // 清除arguments中的startConnect状态，防止重复执行
            arguments?.putBoolean("startConnect", false)

            // pendingStartConnect was read before the argument was cleared, so this run still acts
            // on it. Each branch below starts a connection after 500 ms and re-enables the button
            // if startConnect returns false.
            if (pendingStartConnect) {
                val selectNode: NodeItemData? = baseApplication.settingsStorage.decodeParcelable(
                    "SELECTED_NODE", NodeItemData::class.java
                )
                val lastSelectedNode: NodeItemData? =
                    baseApplication.settingsStorage.decodeParcelable(
                        "LAST_SELECTED_NODE", NodeItemData::class.java
                    )
                // Compares the country ids of LAST_SELECTED_NODE and SELECTED_NODE; two null nodes
                // count as equal. The selected node is also pushed into mainViewModel.selectedNode
                // only when the ids differ while a core or VPN is already running.
                if (lastSelectedNode?.getCountryId() != selectNode?.getCountryId()) {
                    if (!isCheck) {
                        android.os.Handler().postDelayed({
                            val connectSuccess = startConnect()
                            if (!connectSuccess) {
                                binding.connectButton.isEnabled = true
                                binding.connectButton.isClickable = true
                            }
                        }, 500)
                    } else {
                        android.os.Handler().postDelayed({
                            val connectSuccess = startConnect()
                            if (!connectSuccess) {
                                binding.connectButton.isEnabled = true
                                binding.connectButton.isClickable = true
                            }
                            mainViewModel.selectedNode.value = selectNode
                        }, 500)
                    }
                } else {
                    // 选择的是同一个节点时，同样尝试连接，失败则恢复按钮状态
                    android.os.Handler().postDelayed({
                        val connectSuccess = startConnect()
                        if (!connectSuccess) {
                            binding.connectButton.isEnabled = true
                            binding.connectButton.isClickable = true
                        }
                    }, 500)
                }
            }
        }
    }

    /**
     * VpnService.prepare returns null when the app already holds VPN consent, and an Intent for
     * the consent screen otherwise. In both cases startConnect is called here, and a false result
     * re-enables the button after 100 ms.
     */
    private fun continueConnectionProcess(autoConnect: Boolean) {
        val intent = VpnService.prepare(requireContext())
        if (intent == null) {
            if (!startConnect()) {
                android.os.Handler().postDelayed({
                    binding.connectButton.isEnabled = true
                    binding.connectButton.isClickable = true
                }, 100)
            }
        } else {
            // 需要VPN权限时的处理
            if (!startConnect()) {
                android.os.Handler().postDelayed({
                    binding.connectButton.isEnabled = true
                    binding.connectButton.isClickable = true
                }, 100)
            }
        }
    }

    /**
     * Unregisters first, ignoring the not-registered error, so repeated calls from initView do not
     * leave two registrations. The receiver is not exported, so only broadcasts from this app or
     * the system reach it. It then sends a broadcast to the service action with key 0 and empty
     * content, limited to this package by setPackage. Any failure is swallowed.
     */
    fun startListenDelayTestBroadcast() {
        try {
            context?.unregisterReceiver(mDelayTestReceiver)
        } catch (e: IllegalArgumentException) {
            // 忽略未注册的异常
        }

        try {
            ContextCompat.registerReceiver(
                requireContext(),
                this@HomeFragment.mDelayTestReceiver,
                IntentFilter("com.selvedex.vpn.action.activity"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )

            requireContext().apply {
                val intent =
                    Intent("com.selvedex.vpn.action.service").apply {
                        setPackage(packageName)
                        putExtra("key", 0)
                        putExtra("content", "")
                    }
                sendBroadcast(intent)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns HomeActivity's answer. Callers treat false as a failed start and re-enable the
     * button themselves.
     */
    fun startConnect(): Boolean {
        return (requireActivity() as HomeActivity).startConnect()
    }

    /**
     * Restores the running timer from the manager before redrawing the connected panel. With no
     * manager, only the redraw happens.
     */
    private fun updateConnectedUI() {
        binding.connectedPanel.timerText.visibility = View.VISIBLE;
        connectionAnimationManager?.restoreConnectionTimer();
        connectedUI();

    }

    private fun setupViewModelObserver() {
        // A result that arrives while the UI is DISCONNECT or DISCONNECTING, or while neither the
        // core nor the VPN runs, is ignored. Text containing "Successful connection" or "Delay"
        // counts as success, so "Delay: 120ms" records the node. Any other text, null included,
        // cancels the reset timer, publishes DISCONNECTING and disconnects. Because the view model
        // outlives the view, a recreated view receives the last result again on registration.
        mainViewModel.delayTestResult.observe(viewLifecycleOwner) { testResult ->
            val currentConnectState = mainViewModel.connectState.value

            if (currentConnectState == ConnectState.DISCONNECTING || currentConnectState == ConnectState.DISCONNECT) {
                return@observe
            }

            if (VpnStatus.isCoreRunning() || VpnStatus.isVpnRunning()) {

                if (testResult?.contains("Successful connection") == true ||
                    testResult?.contains("Delay") == true
                ) {
                    connectSuccess();
                } else {
                    connectionTimeoutHandler?.removeCallbacksAndMessages(null)
                    connectionTimeoutHandler = null
                    VpnStatus.updateState(
                        VpnState.DISCONNECTING,
                        "ConnectivityTestFailed"
                    )
                    lifecycleScope.launch {
                        delay(2000)
                    }
                    isDisconnectVpn = true
                    disConnect()
                }
            }
        }

        // A false or null value counts as stopped because of the != true test.
        mainViewModel.isServiceRunning.observe(viewLifecycleOwner) { it ->
            if (it != true) {
                // 检查 ConnectState 是否已经明确设置为 DISCONNECT
                // 如果是，说明这是用户手动断开，不应该显示断开警告
                val currentConnectState = mainViewModel.connectState.value
                if (currentConnectState != ConnectState.DISCONNECT && currentConnectState != ConnectState.DISCONNECTING) {

                    VpnStatus.updateState(
                        VpnState.DISCONNECTED,
                        "ServiceStopped"
                    )
                }
            }
        }
        // Called on every initView, so each view creation re-registers the receiver and sends the
        // service broadcast again.
        startListenDelayTestBroadcast()
    }

    /**
     * Fetches the purchase package list only when none is cached. Server data preloaded under
     * preloaded_server_data takes precedence over the cache: its VIP list, with the auto model
     * first, is stored as server_list, and the preloaded entry is removed. With no preloaded data,
     * or when parsing throws, the cached server_list decides whether a network fetch is needed.
     */
    private fun getNodeAndPackageList() {

        val offerList =
            baseApplication.settingsStorage.decodeString(
                "purchase_package_list"
            ) ?: ""

        if (offerList.isEmpty()) {
            val fragmentRef = WeakReference(this)
            NetUtils.packageList(GetNodeAndPackageListCallback(fragmentRef))
        }

        val preloadedServerData =
            baseApplication.settingsStorage.decodeString("preloaded_server_data") ?: ""

        val localNodeList = baseApplication.settingsStorage.decodeString(
            "server_list",
        ) ?: ""

        if (preloadedServerData.isNotEmpty()) {
            try {
                val jsonObject = Gson().fromJson(preloadedServerData, NodeData::class.java)
                if (jsonObject != null) {
                    val vipList = jsonObject.getVip()
                    // The auto entry goes in at index 0, so a list stored by this path begins with
                    // it.
                    vipList?.add(0, baseApplication.getAutoModel())

                    baseApplication.settingsStorage.encode(
                        "server_list",
                        Gson().toJson(jsonObject.getVip()),
                    )
                }

                baseApplication.settingsStorage.remove("preloaded_server_data")
            } catch (e: Exception) {
                checkCachedNodeList(localNodeList)
            }
        } else {
            checkCachedNodeList(localNodeList)
        }
    }


    private fun initClickListener() {
        binding.menuButton.setOnClickListener {
            (activity as HomeActivity).openDrawerMain()
        }
        // This listener is replaced by the one set later on binding.serverSelector, so the server
        // sheet one is the one that takes effect.
        binding.serverSelector.setOnClickListener {
            if (mainViewModel.connectState.value == ConnectState.CONNECTING || mainViewModel.connectState.value == ConnectState.DISCONNECTING) {
                return@setOnClickListener;
            }
            findNavController().navigate(R.id.subscribeFragment)
            findNavController().popBackStack()
        }

        // The screen is dimmed to 0.18 alpha before navigating to settings. The dialog handlers in
        // this class set the alpha back to 1.
        binding.settingButton.setOnClickListener {
            binding.rootView.alpha = 0.18f;

            findNavController().navigate(R.id.settingFragment)
        }

        // On a tap: refuse while the button is disabled, and show the expiry popup instead when
        // the app is idle and the account has expired. Otherwise disable the button, arm the
        // 15-second reset and hand over to initConnection(true). The expiry check runs only in
        // DISCONNECT or NoNe, so an expired user can still disconnect.
        binding.connectButton.setOnClickListener {

            // 检查按钮是否被禁用（用于防止重复点击）
            if (!binding.connectButton.isEnabled) {
                Toast.makeText(requireContext(), "请等待当前操作完成", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // 检查用户过期状态
            val currentState = mainViewModel.connectState.value
            if ((currentState == ConnectState.DISCONNECT || currentState == ConnectState.NoNe) && baseApplication.isExpired()) {
                Toast.makeText(requireContext(), "您的会员已过期，请续费后继续使用", Toast.LENGTH_LONG).show()
                (requireActivity() as HomeActivity).showExpiredUserPopUp()
                return@setOnClickListener
            }

            // 禁用按钮防止重复点击
            binding.connectButton.isEnabled = false
            binding.connectButton.isClickable = false

            // 根据连接状态显示不同的提示文本
            val currentConnectionState = VpnStatus.state.value
            // The toast follows VpnStatus.state, not connectState, and DISCONNECTING shows no
            // toast.
            when (currentConnectionState) {
                VpnState.DISCONNECTED -> {
                    Toast.makeText(requireContext(), "正在准备连接...", Toast.LENGTH_SHORT).show()
                }

                VpnState.CONNECTED,
                    VpnState.CONNECTING -> {
                    Toast.makeText(requireContext(), "正在断开连接...", Toast.LENGTH_SHORT).show()
                }

                else -> {
                    // 其他状态不显示Toast
                }
            }

            // 设置紧急重置机制：15秒后强制重置按钮状态
            // 取消之前的超时处理
            connectionTimeoutHandler?.removeCallbacksAndMessages(null)

            // 创建新的超时处理
            val timeoutHandler = android.os.Handler(android.os.Looper.getMainLooper())
            // After 15000 ms, the runnable acts only if the button is still disabled. It
            // re-enables the button and picks the toast by connectState: the second message if the
            // state is still CONNECTING or DISCONNECTING, the first one otherwise.
            timeoutHandler.postDelayed({
                if (!binding.connectButton.isEnabled) {
                    // 按钮仍然被禁用，强制重置
                    binding.connectButton.isEnabled = true
                    binding.connectButton.isClickable = true

                    // 根据当前状态显示超时提示
                    val stateAtTimeout = mainViewModel.connectState.value
                    if (stateAtTimeout != ConnectState.CONNECTING && stateAtTimeout != ConnectState.DISCONNECTING) {
                        Toast.makeText(requireContext(), "连接超时，请检查网络后重试", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(requireContext(), "连接超时，可长按按钮重置状态", Toast.LENGTH_LONG).show()
                    }
                }
            }, 15000) // 15秒超时

            // 保存超时引用以便后续清理
            connectionTimeoutHandler = timeoutHandler;

            initConnection(true);
        }

        // Taps are ignored while a connection is changing, and the tag lookup stops a second sheet
        // while one is already added. Exceptions from show are swallowed, leaving the screen as it
        // was.
        binding.serverSelector.setOnClickListener {
            if (mainViewModel.connectState.value == ConnectState.CONNECTING || mainViewModel.connectState.value == ConnectState.DISCONNECTING) {
                return@setOnClickListener;
            }
            val fragmentManager = childFragmentManager

            // 防抖：检查是否已经显示了BottomSheet
            if (fragmentManager.findFragmentByTag("ServerListBottomSheetFragment") != null) {
                return@setOnClickListener
            }

            try {
                val bottomSheet = ServerListBottomSheetFragment()
                bottomSheet.show(fragmentManager, "ServerListBottomSheetFragment")
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Inflates with the fragment's own layoutInflater, without attaching to container, and keeps
     * the binding in the lateinit field for all later UI code.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHomeBinding.inflate(layoutInflater)
        return binding.rootView
    }

    /**
     * Unregisters the delay receiver, cleans up the animation manager and removes the callbacks of
     * the tracked handlers, so none of their pending runnables reaches the views of a destroyed
     * binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            context?.unregisterReceiver(mDelayTestReceiver)
        } catch (e: IllegalArgumentException) {
        }
        connectionAnimationManager?.cleanup()
        connectionAnimationManager = null
        animationTimeoutHandler?.removeCallbacksAndMessages(null)
        animationTimeoutHandler = null
        repeatAnimationHandler?.removeCallbacksAndMessages(null)
        repeatAnimationHandler = null
        connectionTimeoutHandler?.removeCallbacksAndMessages(null)
        connectionTimeoutHandler = null
    }

    /**
     * Pairs with the registration in onResume. The IllegalArgumentException for a receiver that is
     * not registered is ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            context?.unregisterReceiver(paymentReceiver)
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Refreshes the connection state, schedules the notification check and then registers
     * paymentReceiver. The receiver is unregistered first, ignoring the not-registered error, so
     * it is not registered twice. API 33 and above use the platform flag directly, while older
     * releases go through ContextCompat with the same not-exported flag.
     */
    override fun onResume() {
        super.onResume()
        refreshConnectionStateOnResume()
        checkNotificationPermissionIfNeeded()
        try {
            context?.unregisterReceiver(paymentReceiver)
        } catch (e: IllegalArgumentException) {
        }
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                context?.let {
                    it.registerReceiver(paymentReceiver, IntentFilter("com.selvedex.vpn.PAYMENT_SUCCESS"), Context.RECEIVER_NOT_EXPORTED)
                }
            } else {
                context?.let {
                    androidx.core.content.ContextCompat.registerReceiver(
                        it,
                        paymentReceiver,
                        IntentFilter("com.selvedex.vpn.PAYMENT_SUCCESS"),
                        androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED
                    )
                }
            }
        } catch (e: Exception) {
        }
        // PAYMENT_JUST_SUCCESS is read and cleared under one lock on baseApplication, so another
        // block synchronized on that object cannot run between the read and the clear. The flag is
        // cleared before the popup, so it is consumed once even when PaymentSuccessManager refuses
        // the popup. This path neither reads nor writes IS_PAYMENT_ATTEMPTED.
        synchronized(baseApplication) {
            if (baseApplication.mainStorage.decodeBool("PAYMENT_JUST_SUCCESS", false)) {
                baseApplication.mainStorage.encode("PAYMENT_JUST_SUCCESS", false)
                (activity as? HomeActivity)?.drawerItemInitializer()
                if (PaymentSuccessManager.tryShowPaymentSuccess()) {
                    showPopupPaymentSuccess()
                }
            }
        }
    }

    /**
     * The order matters. initView registers the delay receiver and syncs connectState.
     * initAnimationManager must run before the closing refreshConnectionStateOnResume so the timer
     * can be resumed. initConnection consumes any pending startConnect argument. initObserver
     * attaches the panel drawing, whose first draw happens once the view reaches STARTED.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initAnimationManager()
        initClickListener()
        initConnection()
        initObserver()
        getNodeAndPackageList()
        refreshConnectionStateOnResume()
    }

    /**
     * Storage key for the payment flag. This class writes "0" and "3" to it and acts only on "2".
     */
    companion object {
        private const val IS_PAYMENT_ATTEMPTED = "is_payment_attempted"
    }
}
