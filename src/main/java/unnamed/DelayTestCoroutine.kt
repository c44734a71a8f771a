/*
 * Checks a freshly started VPN connection and stops the service when the check fails. run first
 * waits for the core to report it is connected, then has ConnectionProbe time a request through
 * the tunnel. On a positive delay, onActive marks the state CONNECTED, refreshes the notification
 * and broadcasts the delay. Every failure path broadcasts an error and calls stopVpn.
 */
package unnamed

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.selvedex.vpn.pro.v2ray.V2RayManager
import com.selvedex.vpn.pro.v2ray.V2RayVpnService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class DelayTestCoroutine(private val service: V2RayVpnService) {

    suspend fun run() {
        delay(1_000)

        // Give the core up to three short waits to come up before giving up
        var attempts = 0
        // The postfix increment compares 0, 1 and 2 against 3, so at most three 300 ms waits (900
        // ms) follow the initial second; the loop ends as soon as the core is connected.
        while (attempts++ < 3 && !service.core.isConnected()) delay(300)

        if (!service.core.isConnected()) {
            sendActivityBroadcast(service, V2RayVpnService.RESULT_ERROR, "V2Ray core unstable, connection aborted")
            service.stopVpn()
            return
        }

        // onActive runs only inside probe and only for a positive result, so success and failure
        // are reported on separate paths.
        val delay = ConnectionProbe(service).probe { onActive(it) }

        if (delay <= 0) {
            sendActivityBroadcast(service, V2RayVpnService.RESULT_ERROR, "Connection test failed, disconnecting...")
            service.stopVpn()
        }
    }

    private fun onActive(delay: Long) {
        VpnStatus.setState(VpnStatus.VpnState.CONNECTED)
        ContextCompat.getSystemService(service, NotificationManager::class.java)?.notify(V2RayVpnService.NOTIFICATION_ID, service.buildNotification())
        sendActivityBroadcast(service, 8, "Successful connection - ${delay}ms")
    }

    private fun sendActivityBroadcast(context: Context, key: Int, content: String) {
        val intent = Intent("com.selvedex.vpn.action.activity")
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.packageName)
        intent.putExtra("key", key)
        intent.putExtra("content", content)
        context.sendBroadcast(intent)
    }

    private class ConnectionProbe(private val service: V2RayVpnService) {

        // Returns the measured delay, or a value <= 0 when every attempt failed
        suspend fun probe(onSuccess: (Long) -> Unit): Long {
            val maxAttempts = 2
            var attempt = 0
            var result = -1L

            // With two attempts, the worst case is a 10 s timeout, a 2 s pause and another 10 s
            // timeout; there is no pause after the last attempt.
            while (attempt < maxAttempts && result <= 0) {
                try {
                    // A timeout throws, and the catch below counts it as a failed attempt.
                    result = withTimeout(10_000) { measureDelay(service.core, PROBE_URL) }
                    if (result > 0) {
                        onSuccess(result)
                        break
                    }
                    attempt++
                    if (attempt < maxAttempts) delay(2_000)
                } catch (e: Exception) {
                    attempt++
                    if (attempt < maxAttempts) delay(2_000)
                }
            }

            return result
        }

        // The core measures the request through the tunnel and throws when it does not succeed.
        private suspend fun measureDelay(core: V2RayManager, url: String): Long = withContext(Dispatchers.IO) {
            // A null coreController yields -1, which probe treats as a failure.
            core.coreController?.measureDelay(url) ?: -1L
        }

        companion object {
            private const val PROBE_URL = "https://www.google.com/generate_204"
        }
    }
}
