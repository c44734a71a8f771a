/*
 * Sets up process-wide state when the Android application starts and acts as a shared holder for
 * storage, login data, domain lists and route mode. onCreate initializes MMKV before anything
 * touches the lazy stores, resets the VPN status object, and, in the main process only, starts
 * crash capture, a once-a-minute maintenance loop on the IO dispatcher, and the network and image
 * helpers. All four MMKV stores open in multi-process mode, so the main process and the ':VpnCore'
 * process read the same keys. The memory callbacks clear caches only outside the VPN process,
 * clearing more at higher trim levels.
 */
package com.selvedex.vpn.pro

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.obrovan.model.ConfigData
import com.obrovan.model.LoginData
import com.obrovan.model.NodeConnectData
import com.obrovan.model.NodeItemData
import com.obrovan.net.DomainPollingManager
import com.obrovan.net.HttpConnectionCleaner
import com.obrovan.net.NetConfigUtils
import com.obrovan.net.NetUtils
import com.obrovan.net.NetworkRetryHandler
import com.obrovan.utils.CatchException
import com.obrovan.utils.ClickThrottle
import com.obrovan.utils.EnhancedNetworkManager
import com.obrovan.utils.GlobalImageLoader
import com.obrovan.utils.NetworkStateOptimizer
import com.obrovan.utils.ResourceLeakPrevention
import com.obrovan.utils.ResourceManager
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.getBaseApplication
import com.obrovan.utils.setBaseApplication
import com.tencent.mmkv.MMKV
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import unnamed.ServerProfile
import unnamed.parseServerProfile

class BaseApplication : MultiDexApplication() {
    
    companion object {
        private const val TAG = "BaseApplication"
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApplication
    }
    
    /**
     * Lazy, so the store opens on first access, which must come after MMKV.initialize in onCreate.
     * It holds LOGIN_DATA, CONFIG_DATA and DOMAINS.
     */
    val netDataStorage by lazy {
        MMKV.mmkvWithID("NET_DATA", MMKV.MULTI_PROCESS_MODE)
    }
    
    val mainStorage by lazy {
        MMKV.mmkvWithID("mainStorage", MMKV.MULTI_PROCESS_MODE)
    }
    
    /**
     * Holds pref_speed_enabled, pref_routing_mode, DEVICE_ID, BACKUP_PAGE_URL and
     * NEED_UPDATE_USER_INFO.
     */
    val settingsStorage: MMKV by lazy {
        MMKV.mmkvWithID("settingStorage", MMKV.MULTI_PROCESS_MODE)
    }
    
    val nodeStorage: MMKV by lazy {
        MMKV.mmkvWithID("NODE_LIST", MMKV.MULTI_PROCESS_MODE)
    }
    
    /**
     * Route mode code "0" to "3", labelled by getRouteModeName; it starts at "2" and onCreate
     * replaces it with the stored pref_routing_mode when one exists.
     */
    val routeModeFlow = MutableStateFlow("2")
    var isNoticePopupShown = false
    
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    private val userInfoRefreshInterval = 30L * 60L * 1000L // 30分钟
    private var lastUserInfoRefreshTime = 0L
    
    override fun onCreate() {
        super.onCreate()
        // The process name decides which components start; a null name matches neither branch, so
        // only the shared setup runs.
        val processName = RyzenUtils.getProcessName(this)

        // Must run before any of the lazy stores is read, including settingsStorage later in this
        // method.
        MMKV.initialize(this)
        setBaseApplication(this)

        app = this
        
        // 全局状态初始化
        unnamed.VpnStatus.context = applicationContext
        // Every process start resets the status to disconnected with no connect time, whatever it
        // held before.
        unnamed.VpnStatus.state.value = unnamed.VpnStatus.VpnState.DISCONNECTED
        unnamed.VpnStatus.connectedSince = 0L
        unnamed.VpnStatus.isConnecting = false

        // 域名轮替管理器初始化
        DomainPollingManager.initialize()

        // 主进程：初始化主进程组件
        if (processName == packageName) {
            // Only the main process runs the maintenance loop and the network and image helpers,
            // so the ':VpnCore' process does not run them.
            initMainProcessComponents()
        } else if (processName?.contains(":VpnCore") == true) {
            // VPN 进程：无需额外初始化
        }
        
        migrateLegacy()
        // 初始化测速开关与路由模式
        val hasSpeedSetting = settingsStorage.containsKey("pref_speed_enabled")
        // Writes true only when the key is absent, so a stored false survives restarts.
        if (!hasSpeedSetting) {
            settingsStorage.encode("pref_speed_enabled", true)
        }
        val mode = settingsStorage.decodeString("pref_routing_mode")
        // A null value, meaning no mode was ever saved, falls back to "2", the same as the flow's
        // initial value.
        routeModeFlow.value = mode ?: "2"
    }
    
    private fun initMainProcessComponents() {
        // 初始化异常捕获
        CatchException.getInstance().init(this)
        
        // 初始化网络维护定时器
        setupNetworkMaintenanceTimer()
        
        // 初始化网络服务
        NetUtils.initializeService()
        
        // 网络优化组件初始化
        NetworkStateOptimizer.initialize(this)
        HttpConnectionCleaner.INSTANCE.startPeriodicCleanup()
        
        // 初始化图片加载器
        GlobalImageLoader.getInstance(this)
    }
    
    private fun setupNetworkMaintenanceTimer() {
        // 启动定期维护任务，每分钟执行一次网络清理
        GlobalScope.launch(Dispatchers.IO) {
            // The delay comes first, so the first pass runs one minute after start and each later
            // pass one minute after the previous one ends.
            while (true) {
                // An exception in one pass is caught, so the loop goes on to the next minute.
                try {
                    kotlinx.coroutines.delay(60000) // 每分钟执行一次
                    
                    // 核心网络维护
                    NetUtils.performMaintenance()
                    ClickThrottle.cleanup()
                    NetworkRetryHandler.cleanupExpiredRecords()
                    ResourceLeakPrevention.performGlobalCleanup()
                    
                } catch (e: Exception) {
                    // 维护异常忽略，下一轮继续
                }
            }
        }
    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installing here, before onCreate, lets classes from secondary dex files load during
        // startup.
        MultiDex.install(this)
    }
    
    fun getToken(): String {
        // Returns "" when no login data is stored or it has no access token.
        return netDataStorage?.decodeParcelable("LOGIN_DATA", LoginData::class.java)?.accessToken ?: ""
    }

    fun saveDeviceId(deviceId: String?) {
        settingsStorage.encode("DEVICE_ID", deviceId)
    }

    fun getCacheDeviceId(): String? {
        // The "" default means an unsaved device id comes back as an empty string rather than
        // null.
        return settingsStorage.decodeString("DEVICE_ID", "")
    }

    fun loginOut(force: Boolean = false) {
        clearLoginData()
        Log.i("V2RayServiceManager", "Stopping V2Ray core")
    }

    fun getLoginData(): LoginData? {
        return netDataStorage?.decodeParcelable("LOGIN_DATA", LoginData::class.java)
    }

    fun hasEmail(): Boolean {
        val loginData = getLoginData()
        return !TextUtils.isEmpty(loginData?.email)
    }

    fun hasPassword(): Boolean{
        return getLoginData()?.passwordSet == true
    }

    fun isExpired(): Boolean {
        // Null login data counts as not expired; with data, any expire value other than 1 gives
        // true. For example, expire = 0 returns true.
        return getLoginData()?.let { it.expire != 1 } ?: false
    }

    fun isVip(): Boolean {
        // Lowercasing with Locale.ROOT lets "VIP" or "Vip" match; a null user type gives false.
        return getLoginData()?.userType?.lowercase(Locale.ROOT) == "vip"
    }

    fun clearLoginData() {
        netDataStorage?.removeValueForKey("LOGIN_DATA")
    }


    fun isLogin(): Boolean {
        // Logged in means stored LOGIN_DATA whose accessToken is non-empty, which is exactly when
        // getToken returns a non-empty string.
        return !netDataStorage?.decodeParcelable("LOGIN_DATA", LoginData::class.java)?.accessToken.isNullOrEmpty()
    }

    fun getRouteModeName(routeMode: String): String {
        val name = when(routeMode) {
            "0" -> R.string.hkh_direct_connection
            "1" -> R.string.bypass_mainland
            "2" -> R.string.proxy_mainland
            "3" -> R.string.gfw_list
            else -> {
                // Unknown codes fall back to the direct-connection label.
                R.string.hkh_direct_connection
            }
        }
        return getString(name)
    }


    fun resetLoginData() {
        // Stores a default LoginData instead of removing the key, unlike clearLoginData, which
        // deletes it.
        getBaseApplication().netDataStorage.encode("LOGIN_DATA", LoginData())
    }

    private var lastLoggedDomains: List<String>? = null

    fun getDomains(): List<String> {
        // DOMAINS is a single string of entries joined by '|', written by saveDomains.
        val rawDomains = netDataStorage.decodeString("DOMAINS") ?: ""
        val domainList = if (rawDomains.isEmpty()) {
            // 首次启动：获取域名轮换管理器的初始域名列表
            val pollingDomains = DomainPollingManager.getOrderedDomains()
            
            // Lookup order: the stored list, then the polling manager's ordered list, then the
            // three built-in entries.
            if (pollingDomains.isEmpty()) {
                listOf(
                    "https://app.first.example",
                    "https://app.second.example", 
                    "https://cdn.third.example"
                )
            } else {
                pollingDomains
            }
        } else {
            // Blanks are dropped before trimming. For example, "a| b||c " splits to "a", " b", "",
            // "c " and yields a, b, c.
            rawDomains.split(Regex("\\|")).filter { it.isNotBlank() }.map { it.trim() }
        }

        // 变化时才记录
        if (lastLoggedDomains == null || lastLoggedDomains != domainList) {
            lastLoggedDomains = domainList.toList()
        }

        return domainList
    }

    /**
     * The backup page that carries the encrypted domain list, fetched when no API domain answers.
     * Its address is the app's setting BACKUP_PAGE_URL, by default R.string.backup_page_url.
     */
    fun getBackupPage(): Document {
        val url = settingsStorage.decodeString("BACKUP_PAGE_URL") ?: getString(R.string.backup_page_url)
        // Jsoup's get performs a blocking HTTP request and throws IOException on failure, so
        // callers must run it off the main thread and handle the exception.
        return Jsoup.connect(url).get()
    }

    fun saveDomains(url: String) {
        // The argument is stored as is, so it must already be in the '|'-joined form that
        // getDomains splits.
        netDataStorage.encode("DOMAINS", url)
    }

    /**
     * The server profile of a connect reply's link (a trojan:// link).
     */
    fun parseProfile(connectUrl: String, data: NodeConnectData): Result<ServerProfile> = runCatching {
        parseServerProfile(connectUrl) ?: throw IllegalArgumentException("不支持的节点链接: " + (data.name ?: connectUrl.substringBefore("://")))
    }

    fun getConfigData(): ConfigData? {
        return netDataStorage?.decodeParcelable("CONFIG_DATA", ConfigData::class.java)
    }

    fun getAutoModel(): NodeItemData {
        // A placeholder entry with countryId 0 and the localized auto-select label.
        return NodeItemData().apply {
            this.countryName = getString(R.string.auto_select)
            this.countryId = 0
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        
        // 内存管理
        val processName = RyzenUtils.getProcessName(this)
        // The ':VpnCore' process returns early, so its caches are kept.
        if (processName?.contains(":VpnCore") == true) {
            return // VPN进程不清理，保持最小功能
        }
        
        // Each clear has its own try, so a failing image clear does not skip the network clear.
        try {
            // 清理图片缓存
            GlobalImageLoader.clearCache()
        } catch (e: Exception) {
        }

        try {
            // 清理网络缓存
            NetConfigUtils.INSTANCE.clearCache()
        } catch (e: Exception) {
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        
        val processName = RyzenUtils.getProcessName(this)
        if (processName?.contains(":VpnCore") == true) {
            return // VPN进程不清理
        }
        
        // 根据内存压力级别采取不同策略
        when (level) {
            // Only these three running levels are handled; any other level does nothing here.
            TRIM_MEMORY_RUNNING_MODERATE -> {
                // 轻度：清理部分缓存
                try {
                    GlobalImageLoader.clearCache()
                } catch (e: Exception) {
                }
            }
            
            // One try wraps every call in this branch, so an exception skips the calls after it.
            TRIM_MEMORY_RUNNING_LOW -> {
                // 中度：深度清理
                try {
                    NetConfigUtils.INSTANCE.clearCache()
                    GlobalImageLoader.clearCache()
                } catch (e: Exception) {
                }
            }
            
            TRIM_MEMORY_RUNNING_CRITICAL -> {
                // 紧急：最大清理
                try {
                    ResourceManager.closeAll()
                    NetConfigUtils.INSTANCE.clearCache()
                    GlobalImageLoader.clearCache()
                } catch (e: Exception) {
                }
                // Placed outside the try, so it runs even if a clear threw.
                System.gc()
            }
        }
    }

    /**
     * Android calls onTerminate only in emulated processes, never on production devices, so this
     * shutdown cannot be relied on.
     */
    override fun onTerminate() {
        super.onTerminate()
        
        // 应用终止时的完整清理
        try {
            
            // 关闭所有管理器
            ResourceManager.shutdown()
            
            // 关闭网络资源管理器
            NetworkStateOptimizer.shutdown()
            EnhancedNetworkManager.shutdown()
            HttpConnectionCleaner.INSTANCE.stopPeriodicCleanup()

            GlobalImageLoader.shutdown()
        } catch (e: Exception) {
        }
    }
    val nodesByCountry = hashMapOf<String, NodeItemData>()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 重置用户信息更新标记
        if (settingsStorage.decodeBool("NEED_UPDATE_USER_INFO")) {
            settingsStorage.encode("NEED_UPDATE_USER_INFO", false)
        }
    }

    fun migrateLegacy() {
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
        }
    }

}
