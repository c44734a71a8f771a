/*
 * Applies a peer's new settings to an Http2Connection. It holds the writer lock and then the
 * connection lock, merges the new values over the stored peer settings, stores the result, queues
 * a SettingsAckTask on the listener queue, and writes the settings acknowledgement. Only after
 * both locks are released does it adjust each open stream's write limit by the change in initial
 * window size.
 */
package unnamed

import java.io.IOException
import kotlin.jvm.internal.Ref

class ApplySettingsTask(
    private val readerTask: Http2Connection.ReaderTask,
    private val newSettings: Settings
) : () -> Unit {
    private val clearPrevious: Boolean = false

    override fun invoke() {
        val connection: Http2Connection = readerTask.connection
        var settings: Settings = newSettings
        val newPeerSettings = Ref.ObjectRef<Settings>()
        val bytesDelta: Long
        val streamsCopy: Array<Http2Stream>?
        synchronized(connection.writer) {
            synchronized(connection) {
                val previousSettings: Settings = connection.peerSettings
                if (!clearPrevious) {
                    // Previous values are copied first, so the new ones win.
                    val mergedSettings = Settings()
                    // Bit i of set marks slot i as present, so only slots holding a value are
                    // copied.
                    for (i in 0 until 10) {
                        if (((1 shl i) and previousSettings.set) != 0) {
                            mergedSettings.set(i, previousSettings.values[i])
                        }
                    }
                    for (i in 0 until 10) {
                        if (((1 shl i) and settings.set) != 0) {
                            mergedSettings.set(i, settings.values[i])
                        }
                    }
                    settings = mergedSettings
                }
                newPeerSettings.element = settings
                // Example: going from 65535 to 131070 gives a delta of 65535, and a shrinking
                // window gives a negative delta.
                bytesDelta = settings.initialWindowSize.toLong() - previousSettings.initialWindowSize
                // The streams are copied while the connection lock is held, so they can be updated
                // after the locks are released. A zero delta or an empty map skips the update.
                streamsCopy = if (bytesDelta != 0L && !connection.streams.isEmpty()) {
                    connection.streams.values.toTypedArray()
                } else {
                    null
                }
                connection.peerSettings = newPeerSettings.element
                TaskQueues.execute(
                    connection.settingsListenerQueue,
                    connection.connectionName + " onSettings",
                    SettingsAckTask(connection, newPeerSettings)
                )
            }
            try {
                // The writer lock is still held here, so no other writer can interleave with these
                // settings. A write failure fails the whole connection.
                connection.writer.applyAndAckSettings(newPeerSettings.element)
            } catch (e: IOException) {
                connection.failConnection(e)
            }
        }
        if (streamsCopy != null) {
            for (stream in streamsCopy) {
                synchronized(stream) {
                    stream.writeBytesMaximum += bytesDelta
                    // Threads waiting on the stream are woken only when the window grows, since
                    // only then can they send more.
                    if (bytesDelta > 0L) {
                        (stream as java.lang.Object).notifyAll()
                    }
                }
            }
        }
    }
}
