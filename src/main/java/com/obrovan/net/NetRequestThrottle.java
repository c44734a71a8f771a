/*
 * Gates requests per key. canMakeRequest admits a key only when no request under it is pending and
 * at least 2000 ms have passed since it was last admitted, and records both facts.
 * markRequestComplete clears the pending flag, and cleanup drops records older than 10 s. Callers
 * must call markRequestComplete after each admitted request, or the key stays blocked until
 * cleanup removes it.
 */
package com.obrovan.net;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络请求频率控制器
 * 防止短时间内频繁发起请求
 */
public final class NetRequestThrottle {
    
    public static final NetRequestThrottle INSTANCE = new NetRequestThrottle();
    
    // 请求时间记录
    private static final ConcurrentHashMap<String, Long> requestTimestamps = new ConcurrentHashMap<>();
    // 请求状态记录
    private static final ConcurrentHashMap<String, Boolean> pendingRequests = new ConcurrentHashMap<>();
    
    // 最小请求间隔（毫秒）
    private static final long REQUEST_INTERVAL_MS = 2000L; // 2秒

    private NetRequestThrottle() {
    }
    
    // 检查是否可以发起请求
    public final synchronized boolean canMakeRequest(String requestKey) {
        // synchronized makes check-and-record one step, so two threads cannot both be admitted for
        // the same key.
        long currentTime = System.currentTimeMillis();
        
        // 检查是否有正在进行的相同请求
        Boolean pending = pendingRequests.get(requestKey);
        if (Boolean.TRUE.equals(pending)) {
            Log.w("NetRequestThrottle", "Request already pending: " + requestKey);
            return false;
        }
        
        // 检查请求间隔
        Long lastRequestTime = requestTimestamps.get(requestKey);
        // A key never seen counts from 0, so the gap equals the current time and the request
        // passes. Example: last admitted at 10000 and now 11500 gives a gap of 1500 < 2000, so it
        // is refused, and the log shows 500/1000 = 0 s because of integer division.
        long timeSinceLastRequest = currentTime - (lastRequestTime != null ? lastRequestTime : 0L);
        
        if (timeSinceLastRequest < REQUEST_INTERVAL_MS) {
            Log.w("NetRequestThrottle", "Request too frequent: " + requestKey + ", wait " + 
                (REQUEST_INTERVAL_MS - timeSinceLastRequest) / 1000 + "s");
            return false;
        }
        
        // 记录请求时间和状态
        requestTimestamps.put(requestKey, currentTime);
        pendingRequests.put(requestKey, Boolean.TRUE);
        
        return true;
    }
    
    // 标记请求完成
    public final void markRequestComplete(String requestKey) {
        // The timestamp is left in place, so the 2 s interval still applies after completion.
        pendingRequests.remove(requestKey);
    }

    public final ConcurrentHashMap<String, Long> getRequestTimestamps() {
        return requestTimestamps;
    }
    
    // 清理过期记录
    public final void cleanup() {
        long currentTime = System.currentTimeMillis();
        
        // Expired keys are collected first and removed afterwards. Removing an entry older than
        // 10000 ms also clears its pending flag, which unblocks a key whose completion was never
        // marked.
        Map<String, Long> expiredMap = new LinkedHashMap<>();
        for (Map.Entry<String, Long> entry : requestTimestamps.entrySet()) {
            boolean isExpired = currentTime - entry.getValue() > 10000L;
            if (isExpired) {
                expiredMap.put(entry.getKey(), entry.getValue());
            }
        }
        
        for (String key : expiredMap.keySet()) {
            requestTimestamps.remove(key);
            pendingRequests.remove(key);
        }
    }
}
