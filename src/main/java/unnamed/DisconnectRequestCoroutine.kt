/*
 * Turns the callback-based NetUtils.disconnectNode call into a suspend function. The callback
 * completes a CompletableDeferred with false on failure or true on success, and the function
 * suspends on it.
 */
package unnamed

import com.obrovan.model.NodeItemData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CompletableDeferred

suspend fun disconnectRequestCoroutine(param: BaseParam, node: NodeItemData): Boolean {
    val result: CompletableDeferred<Boolean> = CompletableDeferred()
    val callback = object : GOutputNetCallback<String> {
        override fun onFailed(errorModel: ErrorModel) {
            result.complete(false)
        }

        override fun onSuccess(data: String?, msg: String?) {
            // Storage errors are ignored, so a successful request is still reported as true.
            try {
                // The node is no longer connected, so the stored id is cleared.
                node.connectid = ""
                val storage: MMKV? = MMKV.mmkvWithID("settingStorage", MMKV.MULTI_PROCESS_MODE)
                storage?.encode("SELECTED_NODE", node)
            } catch (e: Exception) {
            }
            result.complete(true)
        }
    }

    NetUtils.disconnectNode(param, callback)

    // Waits until one of the callbacks runs. disconnectNodeCoroutine bounds this wait with a
    // five-second timeout.
    return result.await()
}
