/*
 * Looks up the host on the IO dispatcher and returns its first address, or null if none.
 */
package unnamed

import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun String.resolveHost(): InetAddress? = withContext(Dispatchers.IO) {
    InetAddress.getAllByName(this@resolveHost).toList()
}.firstOrNull()
