package unnamed

import java.net.InetAddress

/**
 * Throws UnknownHostException when the name does not resolve; call it off the main thread.
 */
object NetUtil {
    /** The addresses a host name resolves to (blocking). */
    fun lookupHost(host: String): List<String> = InetAddress.getAllByName(host).mapNotNull { it.hostAddress }
}
