/*
 * Asks the API for connection data for the chosen node's country, waits at most 30 seconds, and
 * parses the returned URL into a ServerProfile. It saves the connect id to the stored node and to
 * the activity.
 */
package com.selvedex.vpn.pro.ui

import com.obrovan.model.NodeConnectData
import com.obrovan.model.NodeItemData
import com.obrovan.net.ErrorModel
import com.obrovan.net.GOutputNetCallback
import com.obrovan.net.NetUtils
import com.obrovan.utils.BaseParam
import com.obrovan.utils.RyzenUtils
import com.obrovan.utils.baseApplication
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import unnamed.ServerProfile
import kotlin.coroutines.resume

/**
 * Throws on timeout, API failure, incomplete data or a parse failure, so callers must catch.
 */
internal suspend fun HomeActivity.fetchConfigFromApi(nodeChild: NodeItemData): ServerProfile {
    // 生成签名和时间戳
    val t = RyzenUtils.calculateLocalTimestamp10Bit()
    // The sign is derived from the same timestamp `t` that is sent with it.
    val sign = RyzenUtils.getMD5Str(this, t.toString()).md5()

    // 创建API参数
    val baseParam = BaseParam().apply {
        put("type", "1")
        put("group", "vip")
        put("t", t)
        put("sign", sign)
        put("country_id", nodeChild.countryId.toString())
    }

    // 使用超时保护，最多等待30秒
    val apiResult = withTimeout(30000L) {
        // Turns the callback into a suspension; after a timeout cancels it, isActive is false and
        // late callbacks are ignored.
        suspendCancellableCoroutine<Result<NodeConnectData>> { continuation ->
            // 调用连接节点接口
            NetUtils.connectNode(baseParam, object :
                GOutputNetCallback<NodeConnectData> {
                override fun onSuccess(data: NodeConnectData?, msg: String?) {
                    if (continuation.isActive) {
                        if (data == null) {
                            continuation.resume(Result.failure(Exception("API返回数据为空")))
                        } else if (data.connectid.isNullOrBlank() || data.connect_url.isNullOrBlank()) {
                            continuation.resume(Result.failure(Exception("配置数据不完整")))
                        } else {
                            continuation.resume(Result.success(data))
                        }
                    }
                }

                override fun onFailed(errorModel: ErrorModel) {
                    if (continuation.isActive) {
                        val errorMsg = when {
                            // Any message containing "expired", in any case, maps to one fixed
                            // message; otherwise the server message or a fallback is used.
                            errorModel.message?.contains("expired", ignoreCase = true) == true -> "会员已过期"
                            else -> errorModel.message ?: "API调用失败"
                        }
                        continuation.resume(Result.failure(Exception(errorMsg)))
                    }
                }
            })
        }
    }
    // Rethrows the exception built in the callback; since both connect fields were checked as
    // non-blank, the `!!` below holds.
    val responseData = apiResult.getOrThrow()

    // 解析配置数据
    val connectUrl = responseData.connect_url!!
    val parseResult = baseApplication.parseProfile(connectUrl, responseData)
    if (parseResult.isFailure) {
        throw parseResult.exceptionOrNull() ?: Exception("配置解析失败")
    }
    val profile = parseResult.getOrNull() ?: throw Exception("配置解析失败（profile为空）")

    // 取出已选节点并更新连接ID
    val selectedNode =
        baseApplication.settingsStorage.decodeParcelable<NodeItemData?>("SELECTED_NODE",NodeItemData::class.java)
    // With no stored node nothing is written, but the activity fields below are still set.
    selectedNode?.let { node ->
        // 更新connectid
        node.connectid = responseData.connectid.toString()
        // 保存回存储
        baseApplication.settingsStorage.encode("SELECTED_NODE", node)
    }

    // These are set only after parsing succeeds, so a failed attempt leaves the previous values in
    // place.
    currentConnectId = responseData.connectid ?: ""
    currentTrojanLink = responseData.connect_url ?: ""

    return profile
}
