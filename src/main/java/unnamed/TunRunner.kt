package unnamed

import android.content.Context
import android.os.ParcelFileDescriptor
import com.selvedex.vpn.pro.v2ray.V2RayVpnService
import tun2socks.Tun2Socks
import kotlin.concurrent.thread

/**
 * Runs the tun2socks forwarder between the TUN interface and the core's SOCKS inbound
 * (127.0.0.1:10808). When the forwarder ends while the VPN is still active, onForwarderEnded
 * asks the service for a new one.
 */
class TunRunner(
    private val context: Context,
    private val pfd: ParcelFileDescriptor,
    private val isActive: () -> Boolean,
    private val onForwarderEnded: () -> Unit
) {
    @Volatile
    private var forwarder: Tun2Socks? = null

    fun start(): Boolean {
        val started = Tun2Socks.start(pfd, "127.0.0.1:10808", V2RayVpnService.TUN_MTU) ?: return false
        forwarder = started
        thread(isDaemon = true, name = "TunRunner") {
            // Checks every 200 ms; the loop ends only when the forwarder exits.
            while (started.isAlive()) Thread.sleep(200)
            // The identity check skips the callback when stop() or a newer start has replaced this
            // forwarder.
            if (forwarder === started && isActive()) onForwarderEnded()
        }
        return true
    }

    fun stop() {
        // Cleared before stopping, so this forwarder's watcher sees the mismatch and asks for no
        // restart.
        val current = forwarder
        forwarder = null
        current?.stop()
    }
}
