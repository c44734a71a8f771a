/*
 * Runs the device VPN as a foreground VpnService: it starts the V2Ray core controller from a share
 * link or JSON config, then opens a tun interface and hands it to a TunRunner. onCreate prepares
 * the geo data files, the core environment and the notification channel. onStartCommand either
 * tears down or calls startVpn, and promotes the service to foreground only after a successful
 * start. startVpn goes core first, then interface, then tunnel, undoing earlier steps when a later
 * one fails. Progress is published through VpnStatus, broadcasts limited to this package, and an
 * ongoing notification whose text follows the current state.
 */
package com.selvedex.vpn.pro.v2ray

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import android.util.Log
import androidx.core.app.NotificationCompat
import com.selvedex.vpn.pro.R
import com.selvedex.vpn.pro.ui.HomeActivity
import go.Seq
import java.io.File
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import libv2ray.Libv2ray
import android.app.NotificationChannel
import android.preference.PreferenceManager
import unnamed.DelayTestCoroutine
import unnamed.MmkvHolder
import unnamed.TunRunner
import unnamed.V2RayConfigBuilder
import unnamed.VpnStatus
import unnamed.VpnStatus.VpnState
import unnamed.parseServerProfile

class V2RayVpnService : VpnService() {

    /**
     * Shared singleton holding the core controller, its callback and a running flag; onCreate
     * fills in the controller and context reference, and startVpn and stopVpn drive it.
     */
    internal val core: V2RayManager = V2RayManager.getInstance()
    /**
     * Descriptor returned by Builder.establish; stopVpn and the start failure paths after
     * establish close and clear it.
     */
    private var tunInterface: ParcelFileDescriptor? = null
    private var tunRunner: TunRunner? = null

    /**
     * Read by TunRunner through its isActive lambda; set true only after establish succeeds and
     * false first thing in stopVpn, so the runner sees the stop before the tunnel is torn down.
     */
    private var vpnActive = false
    /**
     * SupervisorJob keeps one failed child from cancelling the others; onDestroy cancels the whole
     * scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Notification title, replaced on each onStartCommand.
     */
    private var serverName = "Pioneer VPN"

    override fun onCreate() {
        super.onCreate()
        // Copy the bundled geo data files when they are missing or empty
        try {
            val geoFiles = listOf("geoip.dat", "geosite.dat")
            // Prefers the external assets directory and falls back to internal files when it is
            // unavailable or cannot be created.
            val targetDir = try {
                val dir = getExternalFilesDir("assets")
                if (dir == null || (!dir.exists() && !dir.mkdirs())) filesDir else dir
            } catch (e: Exception) { filesDir }
            // A failed copy rethrows to the outer catch, which swallows it, so a failure on
            // geoip.dat also skips geosite.dat until the next onCreate.
            geoFiles.forEach { fileName ->
                val outFile = File(targetDir, fileName)
                // A zero-length file counts as missing, and a copy that fails partway deletes its
                // partial file, so the copy is redone on the next create.
                if (!outFile.exists() || outFile.length() == 0L) {
                    try {
                        assets.open(fileName).use { i -> outFile.outputStream().use { i.copyTo(it) } }
                    } catch (e: Exception) { outFile.delete(); throw e }
                }
            }
        } catch (e: Exception) {}
        // Resolved again with the same fallback so the core reads geo files from where the copy
        // step wrote them.
        val assetPath = try {
            val dir = getExternalFilesDir("assets")
            if (dir != null && (dir.exists() || dir.mkdirs())) dir.absolutePath else filesDir.absolutePath
        } catch (e: Exception) { filesDir.absolutePath }
        val context = applicationContext
        try {
            // Stored as a weak reference on the shared manager; Seq gets the context before the
            // Libv2ray calls below.
            core.contextRef = WeakReference(context.applicationContext)
            Seq.setContext(context.applicationContext)
            // The core environment key is the device id padded to 32 bytes
            val key = try {
                val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                // A null device id falls back to a fixed string.
                val bytes = (androidId ?: "default").toByteArray(Charsets.UTF_8)
                // copyOf(32) truncates longer input and fills shorter input up to 32 bytes, so the
                // key always encodes 32 bytes, which is 43 URL-safe characters without padding.
                Base64.encodeToString(bytes.copyOf(32), Base64.URL_SAFE or Base64.NO_PADDING)
            } catch (e: Exception) {
                "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA"
            }
            // A failure here or in creating the controller is swallowed, leaving coreController
            // null; startVpn then finds no running controller after its retries and fails the
            // start.
            Libv2ray.initCoreEnv(assetPath, key)
            core.coreController = Libv2ray.newCoreController(core.coreCallback)
        } catch (e: Exception) {}
        // Channels exist only from API 26; IMPORTANCE_LOW shows the ongoing notification without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appName = getString(R.string.app_name)
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_ID, appName, NotificationManager.IMPORTANCE_LOW).apply {
                description = getString(R.string.app_name)
            }
            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.createNotificationChannel(channel)
        }
    }

    /**
     * vpnActive is true only between a successful establish and stopVpn, so a service that never
     * connected skips the teardown broadcast and notification here.
     */
    override fun onDestroy() {
        unregisterNetwork()
        if (vpnActive) stopVpn()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Called when the system withdraws VPN permission; runs the same teardown as the stop action.
     */
    override fun onRevoke() {
        stopVpn()
        super.onRevoke()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Precedence is the intent extra, then the saved selected server, then the default; set
        // before the branch so the stop notification also carries it.
        serverName = intent?.getStringExtra("node_name") ?: MmkvHolder.instance?.decodeString("selected_server") ?: "Pioneer VPN"
        when (intent?.action) {
            ACTION_STOP -> {
                stopVpn()
                stopSelf()
                return START_STICKY
            }
            else -> {
                val config = intent?.getStringExtra(EXTRA_CONFIG)
                val routingMode = intent?.getStringExtra(EXTRA_ROUTING_MODE) ?: "bypass-lan"
                // Without a config there is nothing to start, so the service stops and asks not to
                // be recreated.
                if (config == null) {
                    stopSelf()
                    return START_NOT_STICKY
                }
                // onStartCommand runs on the main thread, so the 100 ms cleanup pause and up to
                // ten 100 ms core polls inside startVpn run there too.
                val started = startVpn(config, routingMode)
                if (started) {
                    val notification = buildNotification()
                    try {
                        // Foreground promotion happens only once the tunnel is up; if the system
                        // refuses it, the VPN is torn down again.
                        startForeground(NOTIFICATION_ID, notification)
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to start foreground service", e)
                        stopVpn()
                        stopSelf()
                    }
                } else {
                    stopSelf()
                    return START_NOT_STICKY
                }
                return START_STICKY
            }
        }
    }

    /**
     * Returns true only when the core is running, the interface is established and the tunnel
     * runner started; every failure path resets VpnStatus to DISCONNECTED.
     */
    private fun startVpn(config: String, routingMode: String): Boolean {
        Log.i(TAG, "🚀 Starting VPN core (routing: $routingMode)")
        Log.i(TAG, "   Device: ${Build.MANUFACTURER} ${Build.MODEL}")
        Log.i(TAG, "   Android: ${Build.VERSION.SDK_INT}")
        try {
            // A socket file and any interface left by an earlier run are removed before the core
            // starts.
            val sockPath = File(filesDir, "sock_path")
            if (sockPath.exists()) sockPath.delete()
            try {
                tunInterface?.close()
                tunInterface = null
            } catch (e: Exception) {}
            Thread.sleep(100)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to cleanup old resources", e)
        }
        return try {
            // CONNECTING plus the start broadcast let the UI show progress before parsing and core
            // start.
            VpnStatus.setState(VpnState.CONNECTING)
            sendBroadcast(Intent(BROADCAST_ACTION).apply {
                setPackage(packageName)
                putExtra(EXTRA_KEY, RESULT_START_VPN)
                putExtra(EXTRA_CONTENT, "")
            })
            // An empty result means the link could not be turned into a core config.
            val fullConfig = parseConfig(config, routingMode)
            if (fullConfig.isEmpty()) {
                VpnStatus.setState(VpnState.DISCONNECTED)
                sendBroadcast(Intent(BROADCAST_ACTION).apply {
                    setPackage(packageName)
                    putExtra(EXTRA_KEY, RESULT_ERROR)
                    putExtra(EXTRA_CONTENT, "Failed to parse config")
                })
                return false
            }
            // An already running core is kept without a new startLoop; otherwise startLoop is
            // followed by polling until both the controller and the shared running flag report
            // running.
            val xrayStarted = if (core.running.get()) { true } else {
                try {
                    core.coreController?.startLoop(fullConfig)

                    // Ten tries at 100 ms cap the wait near one second; a core slower than that
                    // counts as failed and is stopped below.
                    var retries = 10
                    var isRunning = false
                    while (retries > 0) {
                        if ((core.coreController?.isRunning ?: false) && core.running.get()) {
                            isRunning = true
                            break
                        }
                        Thread.sleep(100)
                        retries--
                    }
                    isRunning
                } catch (e: Exception) { false }
            }
            if (!xrayStarted) {
                core.stop()
                VpnStatus.setState(VpnState.DISCONNECTED)
                return false
            }
            // TUN_PREFIX 30 gives a four-address subnet around TUN_ADDRESS.
            val builder = Builder()
                .setSession("V2Ray VPN")
                .setMtu(TUN_MTU)
                .addAddress(TUN_ADDRESS, TUN_PREFIX)
            addDnsServers(builder)
            builder.addRoute("0.0.0.0", 0)
            addApplications(builder)
            // Any interface left from earlier is closed before establish replaces the reference.
            try { tunInterface?.close() } catch (e: Exception) {}
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From API 28 a request for an unrestricted internet network is registered,
                // handled by VpnNetworkCallback; registration failures are ignored.
                try { connectivityManager.requestNetwork(networkRequest, networkCallback) } catch (e: Exception) {}
            }
            // establish returns null when the app is not prepared as the active VPN, for example
            // after consent was withdrawn.
            tunInterface = builder.establish()
            if (tunInterface == null) {
                // Rolls back in reverse order: runner, network callback, then core.
                tunRunner?.stop()
                tunRunner = null
                unregisterNetwork()
                core.stop()
                VpnStatus.setState(VpnState.DISCONNECTED)
                sendBroadcast(Intent(BROADCAST_ACTION).apply {
                    setPackage(packageName)
                    putExtra(EXTRA_KEY, RESULT_ERROR)
                    putExtra(EXTRA_CONTENT, "Failed to establish VPN interface")
                })
                return false
            }
            // Must be set before startTunnel, because the runner's isActive lambda reads it.
            vpnActive = true
            if (!startTunnel()) {
                tunInterface?.close()
                tunInterface = null
                core.stop()
                VpnStatus.setState(VpnState.DISCONNECTED)
                sendBroadcast(Intent(BROADCAST_ACTION).apply {
                    setPackage(packageName)
                    putExtra(EXTRA_KEY, RESULT_ERROR)
                    putExtra(EXTRA_CONTENT, "Failed to establish traffic routing")
                })
                return false
            }
            // CONNECTED is set first so the rebuilt notification reads connected.
            scope.launch {
                VpnStatus.setState(VpnState.CONNECTED)
                (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.notify(NOTIFICATION_ID, buildNotification())
                // The connectivity test through the new tunnel reports its result to the UI.
                DelayTestCoroutine(this@V2RayVpnService).run()
            }
            true
        } catch (e: Exception) {
            // Any unexpected exception above lands here and undoes the interface and core, but
            // sends no error broadcast.
            VpnStatus.setState(VpnState.DISCONNECTED)
            try { tunInterface?.close() } catch (e: Exception) {}
            tunInterface = null
            core.stop()
            false
        }
    }

    /**
     * Creates a runner on the current descriptor and returns its start result; the runner may call
     * back into this method, which then replaces tunRunner with a new runner.
     */
    private fun startTunnel(): Boolean {
        // Without an established interface there is nothing to forward.
        val pfd = tunInterface ?: return false
        tunRunner = TunRunner(
            context = this,
            pfd = pfd,
            isActive = { vpnActive },
            // The runner asks for a fresh tunnel process through this callback
            onForwarderEnded = { startTunnel() }
        )
        return tunRunner?.start() ?: false
    }

    /**
     * Teardown order: the flag first so the runner's isActive check turns false, then network
     * callback, runner, core and interface; each step tolerates running when nothing was started.
     */
    internal fun stopVpn() {
        vpnActive = false
        unregisterNetwork()
        tunRunner?.stop()
        tunRunner = null
        try { core.stop() } catch (e: Exception) {}
        stopSelf()
        try { tunInterface?.close() } catch (e: Exception) {}
        tunInterface = null
        // DISCONNECTED is set before the notification is rebuilt so its text reads disconnected.
        VpnStatus.setState(VpnState.DISCONNECTED)
        (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.notify(NOTIFICATION_ID, buildNotification())
        sendBroadcast(Intent(BROADCAST_ACTION).apply {
            setPackage(packageName)
            putExtra(EXTRA_KEY, RESULT_STOP_VPN)
            putExtra(EXTRA_CONTENT, "")
        })
        // Repeated 50 ms later in GlobalScope rather than the service scope, so it still runs
        // after onDestroy cancels scope.
        GlobalScope.launch(Dispatchers.IO) {
            delay(50)
            VpnStatus.setState(VpnState.DISCONNECTED)
        }
    }

    /**
     * Text follows VpnStatus.state at build time, so callers rebuild the notification after each
     * state change; the stop action sends ACTION_STOP back to this service.
     */
    internal fun buildNotification(): Notification {
        // FLAG_IMMUTABLE is added from API 23, where it exists; newer Android versions require a
        // mutability flag on every PendingIntent.
        val openIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, HomeActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP; putExtra("from_notification", true) },
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val stopIntent = PendingIntent.getService(
            this, 1,
            Intent(this, V2RayVpnService::class.java).apply { action = ACTION_STOP },
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        val statusText = when (VpnStatus.state.value) {
            VpnState.CONNECTING -> getString(R.string.notif_status_connecting)
            VpnState.CONNECTED -> getString(R.string.notif_status_connected)
            else -> getString(R.string.notif_status_disconnected)
        }
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(serverName)
            .setContentText(statusText)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentIntent(openIntent)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.notif_action_stop), stopIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away.
        notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        return notification
    }

    /**
     * The per-app proxy settings: with per-app on, the chosen apps bypass the tunnel (bypass on) or
     * are the only ones in it (bypass off). This app itself never goes through the tunnel, so its
     * own core traffic does not loop back.
     */
    private fun addApplications(builder: VpnService.Builder) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Removing this package keeps it out of both the allowed and the disallowed lists built
        // from the set.
        val apps = prefs.getStringSet("pref_per_app_proxy_set", null).orEmpty() - packageName
        // An empty set turns per-app mode off, which leaves every app except this one in the
        // tunnel.
        val perApp = prefs.getBoolean("pref_per_app_proxy", false) && apps.isNotEmpty()
        if (perApp && !prefs.getBoolean("pref_bypass_apps", false)) {
            // A package that is not installed throws and is skipped on its own.
            apps.forEach { try { builder.addAllowedApplication(it) } catch (e: Exception) {} }
            // One Builder cannot mix allowed and disallowed apps, so the allowed branch returns
            // before any disallow call.
            return
        }
        try { builder.addDisallowedApplication(packageName) } catch (e: Exception) {}
        if (perApp) apps.forEach { try { builder.addDisallowedApplication(it) } catch (e: Exception) {} }
    }

    private fun addDnsServers(builder: VpnService.Builder) {
        val dnsServers = LinkedHashSet<String>()
        dnsServers.add("1.1.1.1")
        val isChina = try {
            val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            // A missing TelephonyManager or country gives null, which is treated as not CN.
            val countryCode = telephonyManager?.networkCountryIso?.uppercase()
            countryCode == "CN"
        } catch (e: Exception) { false }
        if (isChina) {
            dnsServers.add("223.5.5.5")
            dnsServers.add("119.29.29.29")
        }
        dnsServers.add("8.8.8.8")
        dnsServers.forEach { builder.addDnsServer(it) }
    }

    companion object {
        private const val TAG = "V2RayVpnService"
        private const val ACTION_START = "com.selvedex.vpn.START"
        private const val ACTION_STOP = "com.selvedex.vpn.STOP"
        private const val EXTRA_CONFIG = "config"
        private const val EXTRA_ROUTING_MODE = "routing_mode"
        /**
         * Every broadcast sets the package, so only receivers in this app get them.
         */
        private const val BROADCAST_ACTION = "com.selvedex.vpn.action.activity"
        private const val EXTRA_KEY = "key"
        private const val EXTRA_CONTENT = "content"
        /**
         * Result codes sent in EXTRA_KEY: start, error and stop.
         */
        private const val RESULT_START_VPN = 1
        internal const val RESULT_ERROR = 3
        internal const val RESULT_STOP_VPN = 7
        internal const val NOTIFICATION_ID = 1
        private const val NOTIFICATION_CHANNEL_ID = "V2RayVPN"
        internal const val TUN_MTU = 1500
        private const val TUN_ADDRESS = "10.10.14.1"
        private const val TUN_PREFIX = 30

        /**
         * vmess and trojan links become a full core JSON config, and anything else, JSON included,
         * passes through unchanged; a null result or exception gives an empty string, which
         * startVpn reports as a parse failure.
         */
        fun parseConfig(config: String, routingMode: String): String {
            return try {
                when {
                    config.startsWith("vmess://") -> V2RayConfigBuilder.buildConfigFromVmessLink(config, routingMode) ?: ""
                    config.startsWith("trojan://") -> {
                        val profile = parseServerProfile(config) ?: return ""
                        V2RayConfigBuilder.buildProfileConfig(profile, routingMode) ?: ""
                    }
                    config.startsWith("{") -> config
                    else -> config
                }
            } catch (e: Exception) { "" }
        }
    }

    /**
     * Lazy so the system service is looked up only after the service has its context.
     */
    private val connectivityManager by lazy { getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager }
    private val networkRequest by lazy(::underlyingNetworkRequest)
    /**
     * One callback instance is reused so the unregister call matches the one registered.
     */
    private val networkCallback by lazy { VpnNetworkCallback(this) }
    /**
     * Unregistering a callback that was never registered throws and is swallowed, so onDestroy,
     * stopVpn and the establish failure path call this freely.
     */
    private fun unregisterNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try { connectivityManager.unregisterNetworkCallback(networkCallback) } catch (e: Exception) {}
        }
    }
}
