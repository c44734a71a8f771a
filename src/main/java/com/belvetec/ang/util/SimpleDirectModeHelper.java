/*
 * Reports whether direct config mode is on, by reading a flag from the multi-process "MAIN" MMKV
 * store. It also builds a plain-text debug summary from that flag, the V2Ray running state and the
 * averaged timings from ConfigCache.
 */
package com.belvetec.ang.util;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.handler.V2RayServiceManager;

import unnamed.Intrinsics;

public final class SimpleDirectModeHelper {
    public static final SimpleDirectModeHelper INSTANCE = new SimpleDirectModeHelper();

    private SimpleDirectModeHelper() {
    }

    public final boolean isDirectModeEnabled() {
        // Multi-process mode lets this read values written by other processes of the app.
        MMKV mmkv = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
        Intrinsics.checkNotNullExpressionValue(mmkv, "mmkvWithID(...)");
        // A missing key defaults to true, so the mode counts as enabled until false is stored.
        return mmkv.decodeBool("pref_use_direct_config_mode", true);
    }

    public final String getDebugInfo() {
        StringBuilder info = new StringBuilder();

        info.append("=== Direct Mode Debug Info ===\n\n");

        info.append("Direct Mode Enabled: ").append(isDirectModeEnabled()).append("\n");
        info.append("V2Ray Running: ").append(V2RayServiceManager.INSTANCE.isRunning()).append("\n\n");

        ConfigCache.PerformanceStats stats = ConfigCache.INSTANCE.getAveragePerformance();
        // A total of 0 omits the timing section, leaving only the two status lines.
        if (stats.getTotalTime() > 0) {
            info.append("Average Performance:\n");
            info.append("  Config Generation: ").append(stats.getConfigGenerationTime()).append("ms\n");
            info.append("  Direct Start: ").append(stats.getDirectStartTime()).append("ms\n");
            info.append("  Total: ").append(stats.getTotalTime()).append("ms\n");
        }

        String output = info.toString();
        Intrinsics.checkNotNullExpressionValue(output, "toString(...)");
        return output;
    }
}
