/*
 * Exposes window layout updates for an activity as a cold Flow. Each collection registers its own
 * listener that feeds a channel, emits every value read from that channel, and removes the
 * listener when collection stops.
 */
package unnamed

import android.app.Activity
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class WindowLayoutTrackerImpl(
    windowMetricsCalculator: WindowMetricsCalculator,
    private val windowComponent: WindowComponent
) : WindowInfoTracker {

    override fun windowLayoutInfo(activity: Activity): Flow<WindowLayoutInfo> = flow {
        // Older layouts are dropped when the collector falls behind.
        val conflated: Channel<WindowLayoutInfo> = Channel(capacity = 10, onBufferOverflow = BufferOverflow.DROP_OLDEST)

        val consumer: Consumer<WindowLayoutInfo> = ChannelConsumer(1, conflated)
        windowComponent.addWindowLayoutInfoListener(activity, DirectExecutor(3), consumer)

        try {
            for (windowLayoutInfo: WindowLayoutInfo in conflated) {
                emit(windowLayoutInfo)
            }
        } finally {
            // A finally block also runs when the collector is cancelled, so the listener is
            // removed together with the flow.
            windowComponent.removeWindowLayoutInfoListener(consumer)
        }
    }
}
