/*
 * Turns one ProfileItem into V2Ray JSON by saving it in MMKV under a timestamped key and asking
 * V2rayConfigManager to build the config for that key. The entry is then removed. The method
 * returns an Object that holds either the config String or a failure value from
 * Results.createFailure, so callers must check which one they got. validateConfig is a separate,
 * loose check that the text mentions both "inbounds" and "outbounds".
 */
package com.belvetec.ang.util;

import android.content.Context;
import android.util.Log;

import com.belvetec.ang.dto.ConfigResult;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.handler.MmkvManager;
import com.belvetec.ang.handler.V2rayConfigManager;

import unnamed.Intrinsics;
import unnamed.Results;
import unnamed.StringSearch;
import unnamed.StringUtils;

public final class SimpleDynamicConfigGenerator {
   private static final String TAG = "SimpleDynamicConfigGen";
   public static final SimpleDynamicConfigGenerator INSTANCE = new SimpleDynamicConfigGenerator();

   private SimpleDynamicConfigGenerator() {
   }

   public final Object generateFromServerConfig_gIAlu_s(Context context, ProfileItem config) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(config, "config");
      Object result;
      try {
         // The profile is stored under a temporary key so the config manager can build from it
         String tempKey = "temp_direct_" + System.currentTimeMillis();
         MmkvManager manager = MmkvManager.INSTANCE;
         manager.encodeServerConfig(tempKey, config);
         String server = config.getServer();
         if (server != null && server.length() != 0) {
            Utils.INSTANCE.isPureIpAddress(server);
         }

         ConfigResult v2rayConfig;
         try {
            v2rayConfig = V2rayConfigManager.INSTANCE.getV2rayConfig(context, tempKey);
         } finally {
            // Removed right after generation, also when getV2rayConfig throws.
            manager.removeServer(tempKey);
         }
         // Success needs both a true status and non-blank content; a true status with blank
         // content still yields a failure.
         if (v2rayConfig.getStatus() && !StringUtils.isNullOrBlank(v2rayConfig.getContent())) {
            result = v2rayConfig.getContent();
         } else {
            Log.e(TAG, "Failed to generate config");
            result = Results.createFailure(new Exception("Failed to generate V2Ray config"));
         }
      } catch (Exception e) {
         Log.e(TAG, "Exception generating config: " + e.getMessage(), e);
         // Exceptions from storing or generating, including those passing through the finally
         // above, become failure results instead of propagating.
         result = Results.createFailure(e);
      }

      return result;
   }

   public final boolean validateConfig(String jsonConfig) {
      Intrinsics.checkNotNullParameter(jsonConfig, "jsonConfig");

      boolean valid = false;
      try {
         // This is a plain substring search, not JSON parsing, so either key appearing anywhere in
         // the text, even inside a value, counts.
         if (!StringUtils.isNullOrBlank(jsonConfig) && StringSearch.contains(jsonConfig, "inbounds", false) && StringSearch.contains(jsonConfig, "outbounds", false)) {
            valid = true;
         }
      } catch (Exception e) {
      }

      // The result is false for blank input or when the check throws.
      return valid;
   }
}
