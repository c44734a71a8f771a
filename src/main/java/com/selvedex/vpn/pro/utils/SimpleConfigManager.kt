/*
 * Imports a proxy configuration from a link or a block of text, stores it as a server entry, marks
 * it as the selected server in the application's main storage, and then checks that a V2Ray JSON
 * configuration can be built from it. importDynamicConfig drives the flow in a fixed order: it
 * trims old entries, parses or batch-imports the input, writes and reads back the selection, then
 * runs the build check. A stored entry is deleted if the build check fails. Every path returns a
 * Result instead of throwing, and each failure is logged under TAG.
 */
package com.selvedex.vpn.pro.utils

import android.util.Log
import com.obrovan.model.NodeConnectData
import com.selvedex.vpn.pro.BaseApplication
import com.belvetec.ang.fmt.ShadowsocksFmt
import com.belvetec.ang.fmt.SocksFmt
import com.belvetec.ang.fmt.TrojanFmt
import com.belvetec.ang.fmt.VlessFmt
import com.belvetec.ang.fmt.VmessFmt
import com.belvetec.ang.handler.AngConfigManager
import com.belvetec.ang.handler.MmkvManager
import com.belvetec.ang.handler.V2rayConfigManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 简化的配置管理器，基于v2rayNG的配置机制
 */
object SimpleConfigManager {
    private const val TAG = "SimpleConfigManager"
    
    /**
     * 清理旧的配置（服务器列表超过10个时，删除列表前面多出的配置）
     */
    private fun cleanOldConfigs() {
        // Entries are removed from the front of the decoded list, so the last ten remain. For
        // example, 13 entries leads to indices 0, 1 and 2 being removed. Because this runs before
        // the new import, the list can hold eleven entries afterwards.
        try {
            val serverList = MmkvManager.decodeServerList()
            if (serverList.size > 10) {
                val toRemove = serverList.size - 10
                for (i in 0 until toRemove) {
                    MmkvManager.removeServer(serverList[i])
                }
            }
        } catch (e: Exception) {
            // A cleanup failure is only logged, so the import still goes ahead.
            Log.e(TAG, "Clean old configs failed", e)
        }
    }
    
    /**
     * 清除所有配置
     */
    fun clearAll() {
        MmkvManager.removeAllServer()
    }

    /**
     * 获取当前选中的配置 GUID
     */
     fun getCurrentConfig(baseApplication: BaseApplication) : String? = baseApplication.getMainStorage()?.decodeString("SELECTED_SERVER")
    
    /**
     * 导入动态配置，并将其设为当前选中的配置
     * 
     * @param url 单个配置 URL 或批量配置内容
     * @param data 节点信息
     * @param application 应用实例
     * @return 配置GUID
     */
    suspend fun importDynamicConfig(
        url: String,
        data: NodeConnectData,
        application: BaseApplication
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            cleanOldConfigs()
            
            // Each return@withContext inside this block leaves the whole coroutine block with a
            // failure. Exceptions that are not caught here, such as those from the vmess, vless,
            // ss or socks parsers, fall through to the catch below.
            val configGuid = try {
                // 根据协议前缀选择对应的 Fmt 类，其余内容按批量配置导入
                val guid = if (url.startsWith("trojan://") ||
                    url.startsWith("vmess://") ||
                    url.startsWith("vless://") ||
                    url.startsWith("ss://") ||
                    url.startsWith("socks://")) {
                    val config = when {
                        url.startsWith("trojan://") -> {
                            try {
                                // A Trojan parse exception is turned into null so that it takes
                                // the same failure path as a parser that returns null.
                                TrojanFmt.parse(url)
                            } catch (e: Exception) {
                                Log.e(TAG, "Trojan parse error: ${e.message}", e)
                                null
                            }
                        }
                        url.startsWith("vmess://") -> VmessFmt.parse(url)
                        url.startsWith("vless://") -> VlessFmt.parse(url)
                        url.startsWith("ss://") -> ShadowsocksFmt.parse(url)
                        url.startsWith("socks://") -> SocksFmt.parse(url)
                        else -> null
                    }

                    // A null config ends the import with "配置解析失败" before anything is stored.
                    if (config == null) {
                        // Only the scheme of the URL is logged, which keeps the credentials and
                        // the encoded payload that follow it out of the log.
                        Log.e(TAG, "Failed to parse config URL: ${url.substringBefore("://")}://...")
                        return@withContext Result.failure(Exception("配置解析失败"))
                    }
                    
                    // 确保 remarks 字段有值
                    if (config.remarks.isNullOrEmpty()) {
                        // For example, country "JP" with a null name gives "JP - Server".
                        config.remarks = "${data.country ?: "Unknown"} - ${data.name ?: "Server"}"
                    }
                    
                    // 编码配置并获取GUID
                    MmkvManager.encodeServerConfig("", config)
                } else {
                    // Input without a known scheme is passed to the batch importer, and only the
                    // count in the first element of its result is checked.
                    val result = AngConfigManager.importBatchConfig(url, "", false)
                    val configs = result.first
                    if (configs > 0) {
                        val existingServers = MmkvManager.decodeServerList()

                        if (existingServers.isEmpty()) {
                            return@withContext Result.failure(Exception("无法获取配置"))
                        }
                        // The GUID used is the first entry of the decoded list after the import.
                        // It is not taken from the batch result.
                        existingServers.first()
                    } else {
                        Log.e(TAG, "Failed to import batch config")
                        return@withContext Result.failure(Exception("配置导入失败"))
                    }
                }
                
                // 写入 SELECTED_SERVER 并同步到存储
                application.mainStorage?.let { storage ->
                    storage.encode("SELECTED_SERVER", guid)
                    // The import timestamp is written in the same storage pass as the selection.
                    storage.encode("last_import_time", System.currentTimeMillis())
                    storage.sync()
                    storage.sync()
                }
                
                // A short pause comes before the value is read back to confirm the write.
                kotlinx.coroutines.delay(100)
                
                // 验证配置是否已写入
                val verifyGuid = application.mainStorage?.decodeString("SELECTED_SERVER")
                // A mismatch also occurs when mainStorage is null, because verifyGuid is then
                // null. In that case the retry runs and the import then fails.
                if (verifyGuid != guid) {
                    Log.e(TAG, "Config write verification failed, retrying with force sync...")
                    // 如果验证失败，再次尝试写入并同步
                    application.mainStorage?.let { s ->
                        s.encode("SELECTED_SERVER", guid)
                        s.sync()
                    }
                    // The second check waits longer, 200 ms instead of 100 ms, before it reads the
                    // value again.
                    kotlinx.coroutines.delay(200)
                    
                    // 再次验证
                    val retryGuid = application.mainStorage?.decodeString("SELECTED_SERVER")
                    if (retryGuid != guid) {
                        Log.e(TAG, "Config write verification failed after retry")
                        return@withContext Result.failure(Exception("配置写入验证失败"))
                    }
                }
                
                guid
            } catch (e: Exception) {
                // The entry has not been verified at this point, so nothing is removed here.
                Log.e(TAG, "Import failed", e)
                return@withContext Result.failure(e)
            }
            
            // 生成 V2Ray JSON 配置以检查配置是否可用
            try {
                val configResult = try {
                    // The build check needs the GUID to be stored already, because the
                    // configuration is looked up by that GUID.
                    V2rayConfigManager.getV2rayConfig(application, configGuid)
                } catch (e: Exception) {
                    Log.e(TAG, "V2Ray config generation exception: ${e.message}", e)
                    
                    // 输出详细的配置信息用于调试
                    val profileItem = MmkvManager.decodeServerConfig(configGuid)
                    Log.e(TAG, "Profile item debug:")
                    Log.e(TAG, "  - type: ${profileItem?.configType}")
                    Log.e(TAG, "  - server: ${profileItem?.server}")
                    Log.e(TAG, "  - port: ${profileItem?.serverPort}")
                    // Only the length of the password is logged, never its value.
                    Log.e(TAG, "  - password: ${if (profileItem?.password.isNullOrEmpty()) "empty" else "set (${profileItem?.password?.length} chars)"}")
                    Log.e(TAG, "  - remarks: ${profileItem?.remarks}")
                    Log.e(TAG, "  - network: ${profileItem?.network}")
                    Log.e(TAG, "  - security: ${profileItem?.security}")
                    
                    // 检查端口格式
                    var portValid = true
                    if (profileItem != null) {
                        try {
                            // A null port skips toInt() through the safe call and counts as valid.
                            // Only a non-numeric value, such as "abc", marks the port as invalid.
                            profileItem.serverPort?.toInt()
                        } catch (e: NumberFormatException) {
                            portValid = false
                            Log.e(TAG, "Invalid port number: ${profileItem.serverPort}")
                        }
                    }
                    
                    // Both failure branches remove the stored entry. They differ only in the error
                    // message they return.
                    if (!portValid) {
                        MmkvManager.removeServer(configGuid)
                        return@withContext Result.failure(Exception("端口号无效: ${profileItem?.serverPort}"))
                    }
                    
                    MmkvManager.removeServer(configGuid)
                    return@withContext Result.failure(Exception("V2Ray配置生成失败: ${e.message}"))
                }
                
                // Success requires both a true status and non-blank JSON content. An empty result
                // counts as a failure even when status is true.
                if (configResult.status && configResult.content.isNotBlank()) {
                    Result.success(configGuid)
                } else {
                    Log.e(TAG, "V2Ray JSON config generation failed: status=${configResult.status}, content empty=${configResult.content.isBlank()}")
                    
                    // 再次获取配置信息用于诊断
                    val profileItem = MmkvManager.decodeServerConfig(configGuid)
                    Log.e(TAG, "Profile item: type=${profileItem?.configType}, server=${profileItem?.server}, port=${profileItem?.serverPort}")
                    
                    // The failed entry is deleted, but the SELECTED_SERVER value written earlier
                    // is left unchanged.
                    MmkvManager.removeServer(configGuid)
                    Result.failure(Exception("V2Ray配置生成失败"))
                }
            } catch (e: Exception) {
                // This catches exceptions thrown while checking or cleaning up the generated
                // configuration.
                Log.e(TAG, "Import failed",e)
                Result.failure(e)
            }
        } catch (e: Exception) {
            // This is the last fallback, so the suspend function itself never throws an ordinary
            // Exception.
            Log.e(TAG, "Import failed", e)
            Result.failure(e)
        }
    }
}
