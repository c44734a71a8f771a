/*
 * Keeps each domain's priority and health in an in-memory map, stores that map as Gson JSON in a
 * multi-process MMKV store, and decides which domains callers should try and in what order.
 * initialize loads the cached map, migrating it once from SharedPreferences if MMKV has none, or
 * seeds the three defaults, and it must run before the map holds anything. Changes rewrite the
 * whole map to MMKV. Reads through getBestDomain and getOrderedDomains first revive domains that
 * have been unhealthy for more than 15 days. pollDomains tries healthy domains in order, promotes
 * the first that answers and marks each failure unhealthy.
 */
package com.obrovan.net

import android.content.Context
import android.util.Log
import com.obrovan.utils.getBaseApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 域名轮询管理器
 * 维护各域名的优先级与健康状态，并持久化到 MMKV
 */
object DomainPollingManager {


    /**
     * Mutable record that Gson reads and writes; a lower priority number ranks first, and
     * lastCheckTime is set when a domain is marked unhealthy, promoted or recovered, which the
     * 15-day recovery measures from.
     */
    data class DomainInfo(
        val domain: String,
        var priority: Int, // 优先级（数字越小优先级越高）
        var isHealthy: Boolean = true,
        var lastCheckTime: Long = 0L
    )


    //存储域名信息的映射 key是域名 value是域名信息
    private val domainInfoMap = ConcurrentHashMap<String, DomainInfo>()

    // 默认域名列表（按优先级排序）
    private val defaultDomains = listOf(
        "https://app.primary.example",
        "https://app.secondary.example",
        "https://cdn.backup.example"
    )

    // 当前可用域名列表（动态更新）
    @Volatile
    private var currentDomains = defaultDomains

    // MMKV 存储键
    private const val MMKV_DOMAIN_DATA_KEY = "domain_data"

    /**
     * Opened lazily on first access; MMKV.initialize must already have run by then, and
     * multi-process mode lets other processes of the app share this store.
     */
    private val mmkv: MMKV by lazy {
        MMKV.mmkvWithID("DomainPollingManager", MMKV.MULTI_PROCESS_MODE)
    }

    // 保留旧的 SharedPreferences 键（用于向后兼容和数据迁移）
    private const val DOMAIN_PRIORITY_CACHE_KEY = "domain_priority_cache"
    private const val DOMAIN_HEALTH_CACHE_KEY = "domain_health_cache"

    private const val TAG = "DomainPollingManager"


    /**
     * 添加一个健康的域名，并赋予最高优先级 (priority = 1)
     * @param domain 要添加的新域名
     */
    fun addHealthyDomainWithTopPriority(domain: String) {
        // Moves every existing entry down one place so the new domain is the only priority 1;
        // priorities 1,2,3 become 2,3,4. An entry already stored under the same domain is shifted
        // too and then replaced below.
        domainInfoMap.values.forEach { info ->
            info.priority++
        }
        domainInfoMap[domain] = DomainInfo(
            domain = domain,
            priority = 1,
            isHealthy = true,
            lastCheckTime = System.currentTimeMillis()
        )
        // Persists the shifted priorities together with the new entry.
        saveDomainPriorityCache()
    }

    /**
     * Returns the healthy domain with the lowest priority number after recovery has run, or null
     * when none is healthy.
     */
    fun getBestDomain(): String? {
        checkAndRecoverExpiredDomains()
        return domainInfoMap.values
            .filter { it.isHealthy }
            .sortedBy { it.priority }
            .firstOrNull()?.domain
    }

    /**
     * Diagnostic dump that includes unhealthy domains, one line per domain in priority order.
     */
    fun getDomainStats(): String {
        return domainInfoMap.values.sortedBy { it.priority }.joinToString("\n") {
            "Domain: ${it.domain}, Priority: ${it.priority}, Healthy: ${it.isHealthy}"
        }
    }

    /**
     * 获取按优先级排序的域名列表
     * 现在会自动检查并恢复过期的不健康域名
     */
    fun getOrderedDomains(): List<String> {
        // 先检查并恢复过期的不健康域名
        checkAndRecoverExpiredDomains()

        // Unhealthy domains are left out; an empty result is only logged and is not replaced by
        // defaults, so callers must handle it.
        return domainInfoMap.values
            .filter { it.isHealthy }
            .sortedBy { it.priority }
            .map { it.domain }
            .also {
                if (it.isEmpty()) {
                    Log.w(TAG, "⚠️ No healthy domains available")
                }
            }
    }

    /**
     * If the cache cannot be read or parsed, the load leaves the map as it was, and an empty map
     * is then seeded with the defaults below.
     */
    fun initialize() {
        loadCachedDomainPriority()
        // 如果没有缓存，使用默认域名
        if (domainInfoMap.isEmpty()) {
            defaultDomains.forEachIndexed { index, domain ->
                domainInfoMap[domain] = DomainInfo(
                    domain = domain,
                    priority = index + 1  // ✅ 第一个域名优先级为1，第二个为2，以此类推
                )
            }
            // Saved right away so that the next start loads these entries from MMKV and skips
            // migration.
            saveDomainPriorityCache()
        }

        // 检查并恢复过期的不健康域名
        checkAndRecoverExpiredDomains()
    }

    // 域名恢复检查间隔（15天 = 15 * 24 * 60 * 60 * 1000 毫秒）
    private const val DOMAIN_RECOVERY_CHECK_INTERVAL = 15L * 24 * 60 * 60 * 1000

    /**
     * 检查并恢复过期的不健康域名
     * 当距离上次失败超过15天后，自动将域名状态恢复为健康
     */
    private fun checkAndRecoverExpiredDomains() {
        val currentTime = System.currentTimeMillis()
        var hasUpdates = false


        domainInfoMap.values.forEach { domainInfo ->
            // 只处理不健康的域名
            if (!domainInfo.isHealthy) {
                // Example: a domain marked unhealthy at time T is revived only when more than 15
                // days have passed; exactly 15 days is not enough because the test is strict.
                val timeSinceLastCheck = currentTime - domainInfo.lastCheckTime

                // 如果距离上次失败已超过15天，恢复域名状态
                if (timeSinceLastCheck > DOMAIN_RECOVERY_CHECK_INTERVAL) {
                    domainInfo.isHealthy = true
                    domainInfo.lastCheckTime = currentTime
                    hasUpdates = true
                }
            }
        }

        // 如果有域名状态更新，保存到缓存
        if (hasUpdates) {
            // Writes only when something was revived, so the routine reads that call this do not
            // rewrite MMKV each time.
            saveDomainPriorityCache()
        }
    }

    /**
     * 从 MMKV 加载缓存的域名优先级（带数据迁移）
     */
    private fun loadCachedDomainPriority() {
        try {
            // 首先尝试从 MMKV 读取
            val json = mmkv.decodeString(MMKV_DOMAIN_DATA_KEY)
            // A stored MMKV entry wins and returns early, so migration runs only when MMKV has no
            // entry.
            if (json != null) {
                val type = object : TypeToken<Map<String, DomainInfo>>() {}.type
                val cached: Map<String, DomainInfo> = Gson().fromJson(json, type)
                // Clearing after fromJson succeeds means a parse error leaves the previous map in
                // place.
                domainInfoMap.clear()
                domainInfoMap.putAll(cached)
                // Recomputes currentDomains in priority order from the loaded entries.
                currentDomains = domainInfoMap.values.sortedBy { it.priority }.map { it.domain }
                return
            }

            // 如果 MMKV 中没有数据，尝试从 SharedPreferences 迁移数据
            migrateFromSharedPreferences()
        } catch (e: Exception) {
            Log.e(TAG, "Error loading cached domain priorities: ${e.message}", e)
        }
    }

    /**
     * 从 SharedPreferences 迁移数据到 MMKV（一次性迁移）
     */
    private fun migrateFromSharedPreferences() {
        try {
            // The old data lives in a SharedPreferences file named by the priority cache key, with
            // the entry itself stored under the MMKV key name.
            val sp = getBaseApplication().getSharedPreferences(DOMAIN_PRIORITY_CACHE_KEY, Context.MODE_PRIVATE)
            val oldJson = sp.getString(MMKV_DOMAIN_DATA_KEY, null)

            if (oldJson != null) {
                // 迁移到 MMKV
                mmkv.encode(MMKV_DOMAIN_DATA_KEY, oldJson)

                // 解析并加载数据
                val type = object : TypeToken<Map<String, DomainInfo>>() {}.type
                val cached: Map<String, DomainInfo> = Gson().fromJson(oldJson, type)
                domainInfoMap.clear()
                domainInfoMap.putAll(cached)
                currentDomains = domainInfoMap.values.sortedBy { it.priority }.map { it.domain }

                // 清除旧的 SharedPreferences 数据
                sp.edit().clear().apply()

                Log.i(TAG, "Successfully migrated ${cached.size} domains from SharedPreferences to MMKV")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error migrating from SharedPreferences: ${e.message}", e)
        }
    }

    /**
     * Domains not in the map are ignored and nothing is saved.
     */
    fun markDomainAsUnhealthy(domain: String) {
        domainInfoMap[domain]?.let { info ->
            info.isHealthy = false
            info.lastCheckTime = System.currentTimeMillis()
            Log.w(TAG, "⚠️ Marked domain as unhealthy: $domain")
            saveDomainPriorityCache()
            scheduleHealthRecovery(domain)
        }
    }


    private fun scheduleHealthRecovery(domain: String) {
        //暂时不做处理
    }

    /**
     * 将指定域名提升到优先级1（当请求成功时调用）
     * 只有在该域名优先级不为1时才执行，并会降低其他域名优先级
     */
    fun promoteDomainToPriority1(domain: String) {
        // 如果当前已经是优先级1，则无需处理
        val domainInfo = domainInfoMap[domain] ?: return
        // A domain already at priority 1 is left alone and nothing is written.
        if (domainInfo.priority == 1) return

        // 1. 将排在该域名之前的域名优先级降低1（为该域名腾出位置）
        domainInfoMap.values.forEach { info ->
            if (info.priority < domainInfo.priority) {
                // Only domains ranked above the promoted one shift down, so the ones below keep
                // their numbers; promoting the domain at 3 in 1,2,3 gives 2,3,1.
                info.priority++
            }
        }

        // 2. 将指定域名的优先级设置为1（最高优先级）
        domainInfo.priority = 1
        // A successful request also clears the unhealthy flag and restarts its timestamp.
        domainInfo.isHealthy = true  // 成功请求后标记为健康
        domainInfo.lastCheckTime = System.currentTimeMillis()
        saveDomainPriorityCache()

    }

    /**
     * 将所有域名重置为健康状态
     */
    fun resetAllDomainsHealth() {
        // Health is restored, but lastCheckTime is left unchanged.
        domainInfoMap.values.forEach { it.isHealthy = true }
        saveDomainPriorityCache()
    }


    /**
     * 清理资源
     */
    fun shutdown() {
        // Only the in-memory map is cleared; MMKV keeps its data, and the next initialize reloads
        // it.
        domainInfoMap.clear()
    }

    /**
     * Asks each healthy domain, in priority order, for the config and returns the first that
     * answers (promoted to priority 1); the ones that fail are marked unhealthy. With none
     * answering it returns the best remaining domain, else the first default.
     */
    suspend fun pollDomains(
        forceRefresh: Boolean,
        onProgress: ((stage: String, details: String?) -> Unit)?
    ): String = withContext(Dispatchers.IO) {
        // The ordered list is taken once, so marking a domain unhealthy inside the loop does not
        // change which domains are tried.
        for (domain in getOrderedDomains()) {
            onProgress?.invoke("polling", domain)
            val answered = try {
                // A thrown exception, a null body or any code other than 200 counts as no answer;
                // the slash is added before the domain's base URL is handed to create.
                NetConfigUtils.INSTANCE.create("$domain/").getConfig(emptyMap()).execute().body()?.code == 200
            } catch (e: Exception) {
                false
            }
            if (answered) {
                promoteDomainToPriority1(domain)
                return@withContext domain
            }
            markDomainAsUnhealthy(domain)
        }
        // After every domain fails, a domain is returned only if recovery revived one; otherwise
        // the first default is used even if the map no longer holds it.
        getBestDomain() ?: defaultDomains.first()
    }

    /**
     * 从服务器配置更新域名列表
     * 只存储域名信息，不改变当前使用的域名
     * 仅在所有域名都不健康时才使用新域名
     */
    fun updateDomainsFromConfig(newDomains: String) {
        try {
            val newDomainList = newDomains.split("|")
                .map { it.trim() }
                .filter { it.isNotEmpty() }

            if (newDomainList.isEmpty()) {
                Log.w(TAG, "New domain list is empty, keeping existing domains")
                return
            }

            // 比较新域名集合与当前域名集合，如果相同，则不做任何处理
            val currentDomainKeys = domainInfoMap.keys.toSet()
            // Comparing as sets ignores order and repeats, so the same domains sent in a new order
            // do not change priorities.
            if (currentDomainKeys == newDomainList.toSet()) {
                return
            }

            // 检查当前所有域名是否都不健康
            val allDomainsUnhealthy = domainInfoMap.values.all { !it.isHealthy }

            // Priorities follow list position; a domain listed twice keeps its later index, so
            // "a|b|a" gives a priority 3 and b priority 2.
            if (allDomainsUnhealthy) {
                // 所有域名都不健康，使用服务器返回的新域名列表
                Log.w(TAG, "⚠️ All local domains are unhealthy, applying server domains")

                // 清除旧的域名信息
                domainInfoMap.clear()

                // 使用新域名列表，按优先级顺序设置（第一个域名优先级为1，第二个为2，以此类推）
                newDomainList.forEachIndexed { index, domain ->
                    domainInfoMap[domain] = DomainInfo(
                        domain = domain,
                        priority = index + 1
                    )
                }

                // 更新当前域名列表
                currentDomains = newDomainList

                // 保存到缓存
                saveDomainPriorityCache()

            } else {
                // While any local domain is healthy, the raw config string is handed over
                // unchanged and the map is not touched.
                getBaseApplication().saveDomains(newDomains)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Failed to update domains: ${e.message}", e)
        }
    }

    /**
     * 保存域名优先级到 MMKV
     */
    private fun saveDomainPriorityCache() {
        try {
            val gson = Gson()
            // The whole map is written as a JSON object keyed by domain, the same Map shape that
            // the load code reads back; errors are only logged.
            val json = gson.toJson(domainInfoMap)
            mmkv.encode(MMKV_DOMAIN_DATA_KEY, json)
        } catch (e: Exception) {
            Log.e(TAG, "Error saving domain priorities: ${e.message}", e)
        }
    }


}
