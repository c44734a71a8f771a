package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The one VPN state holder of the process: the connection state, when it connected, and whether
 * the core runs.
 */
object VpnStatus {

    enum class VpnState { DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING }

    var context: Context? = null
    val state = MutableStateFlow(VpnState.DISCONNECTED)
    val stateFlow: Flow<VpnState> get() = state

    /** When the tunnel came up (epoch ms), 0 while not connected. */
    var connectedSince = 0L
    var isConnecting = false
    @Volatile
    private var coreRunning = false

    val startTime: Long get() = connectedSince

    fun setState(newState: VpnState) {
        // Set only on the first CONNECTED, so a repeated CONNECTED keeps the time of the first.
        if (newState == VpnState.CONNECTED && connectedSince == 0L) {
            connectedSince = System.currentTimeMillis()
        } else if (newState == VpnState.DISCONNECTED) {
            // Only DISCONNECTED resets it; CONNECTING and DISCONNECTING keep the start time.
            connectedSince = 0L
        }
        // True only while CONNECTING; every other state clears it.
        isConnecting = newState == VpnState.CONNECTING
        // The flow is updated last, so collectors already see connectedSince and isConnecting for
        // this state.
        state.value = newState
    }

    fun updateState(newState: VpnState, reason: String) = setState(newState)

    fun setRunning(running: Boolean) {
        coreRunning = running
    }

    fun isConnected(): Boolean = state.value == VpnState.CONNECTED

    fun isCoreRunning(): Boolean = coreRunning

    fun isVpnRunning(): Boolean = isConnected()

    /**
     * What is really up: the core and the tunnel of this process, or a VPN network the system
     * reports (the service may run in its own process). It cannot tell starting from stopped.
     */
    fun queryState(context: Context): VpnState {
        // This process's own state is checked first, without asking the system.
        if (coreRunning && isVpnRunning()) return VpnState.CONNECTED
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing manager or missing capabilities count as no VPN.
        val vpnUp = manager?.allNetworks?.any {
            manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
        } == true
        return if (vpnUp) VpnState.CONNECTED else VpnState.DISCONNECTED
    }
}
