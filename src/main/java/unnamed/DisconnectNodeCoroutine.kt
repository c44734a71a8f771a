/*
 * Loads the selected node from multi-process MMKV storage and, if it has a connect id, sends a
 * disconnect request with type "2". The request is abandoned after five seconds. Timeouts and
 * other exceptions are swallowed, so the caller gets no error either way.
 */
package unnamed

import com.obrovan.model.NodeItemData
import com.obrovan.utils.BaseParam
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

suspend fun disconnectNodeCoroutine(): Unit {
    try {
        val storage: MMKV? = MMKV.mmkvWithID("settingStorage", MMKV.MULTI_PROCESS_MODE)
        val node: NodeItemData? = storage?.decodeParcelable("SELECTED_NODE", NodeItemData::class.java)
        val connectid: String? = node?.connectid
        // Nothing to disconnect without an active connection id.
        if (node == null || connectid.isNullOrEmpty()) {
            return
        }

        val disconnectParam: BaseParam = BaseParam()
        disconnectParam.put("type", "2")
        disconnectParam.put("connectid", connectid)
        
        try {
            // The request's true or false result is discarded.
            withTimeout(5000L) {
                disconnectRequestCoroutine(disconnectParam, node)
            }
        } catch (e: TimeoutCancellationException) {
        }
    } catch (e: Exception) {
    }
}
