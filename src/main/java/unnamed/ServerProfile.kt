package unnamed

import android.net.Uri

/**
 * A trojan server: address, port, password and the TLS server name.
 */
data class ServerProfile(
    val server: String?,
    val port: Int,
    val password: String?,
    val sni: String?,
    val remarks: String? = null
)

/**
 * Reads trojan://password@host:port?sni=name#remarks; null for anything else or a link without
 * host, port or password.
 */
fun parseServerProfile(link: String): ServerProfile? {
    val uri = Uri.parse(link.trim())
    if (uri.scheme != "trojan") return null
    val host = uri.host
    /**
     * The user info is percent-decoded, so %40 in the password becomes @.
     */
    val password = uri.userInfo?.let { Uri.decode(it) }
    /**
     * uri.port is -1 when the link names no port, so such a link is refused.
     */
    if (host.isNullOrEmpty() || password.isNullOrEmpty() || uri.port <= 0) return null
    /**
     * sni wins; peer is read only when sni is absent.
     */
    val sni = uri.getQueryParameter("sni") ?: uri.getQueryParameter("peer")
    return ServerProfile(host, uri.port, password, sni, uri.fragment)
}
