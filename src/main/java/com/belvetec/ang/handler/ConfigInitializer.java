/*
 * Seeds ten routing, DNS and proxy preference keys with default values, checks two consistency
 * rules, and can force all ten keys back to those defaults. initializeDefaults writes a key only
 * if the "SETTING" MMKV store (opened in multi-process mode by SettingsStorageFactory) lacks it,
 * so values already set are kept, while resetToDefaults overwrites every key. Both end by calling
 * logCurrentConfiguration, which reads the keys back through MmkvManager. isConfigurationValid
 * reads with the same fallbacks, so an unset key is judged as its default.
 */
package com.belvetec.ang.handler;

import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.Objects;

import unnamed.c;
import unnamed.ud0;

/**
 * 负责初始化和维护安全的默认配置
 */
public final class ConfigInitializer {
    
    private static final String TAG = "ConfigInitializer";
    
    // 默认配置值
    private static final String DEFAULT_DOMAIN_STRATEGY = "AsIs";
    private static final boolean DEFAULT_SNIFFING_ENABLED = true;
    
    public static final ConfigInitializer INSTANCE = new ConfigInitializer();
    
    // 延迟创建的设置存储
    private static final ud0 settingsStorageDelegate = c.l0(SettingsStorageFactory.INSTANCE);

    /**
     * Private so that INSTANCE stays the only instance.
     */
    private ConfigInitializer() {}
    
    private MMKV getSettingsStorage() {
        // The cast holds because SettingsStorageFactory returns an MMKV.
        return (MMKV) settingsStorageDelegate.getValue();
    }
    
    /**
     * 初始化缺失的默认配置（已存在的设置保持不变）
     */
    public void initializeDefaults() {
        // 检查是否已初始化

        if (getSettingsStorage().containsKey("pref_routing_domain_strategy") == false) {
            // The presence check reads the store directly while the write goes through
            // MmkvManager, so skipping existing keys relies on both using the same "SETTING"
            // store.
            MmkvManager.INSTANCE.encodeSettings("pref_routing_domain_strategy", DEFAULT_DOMAIN_STRATEGY);
        }
        
        if (getSettingsStorage().containsKey("pref_sniffing_enabled") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_sniffing_enabled", DEFAULT_SNIFFING_ENABLED);
        }
        
        if (getSettingsStorage().containsKey("pref_fake_dns_enabled") == false) {
            // With fake DNS and local DNS both defaulting to false, freshly seeded settings pass
            // the second rule in isConfigurationValid.
            MmkvManager.INSTANCE.encodeSettings("pref_fake_dns_enabled", false);
        }
        
        if (getSettingsStorage().containsKey("pref_local_dns_enabled") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_local_dns_enabled", false);
        }
        
        if (getSettingsStorage().containsKey("pref_route_only_enabled") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_route_only_enabled", false);
        }
        
        if (getSettingsStorage().containsKey("pref_prefer_ipv6") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_prefer_ipv6", false);
        }
        
        if (getSettingsStorage().containsKey("pref_speed_enabled") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_speed_enabled", false);
        }
        
        if (getSettingsStorage().containsKey("pref_per_app_proxy") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_per_app_proxy", false);
        }
        
        if (getSettingsStorage().containsKey("pref_bypass_apps") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_bypass_apps", false);
        }
        
        if (getSettingsStorage().containsKey("pref_mux_enabled") == false) {
            MmkvManager.INSTANCE.encodeSettings("pref_mux_enabled", false);
        }
        
        // Reading back after the writes makes every key visible, including those skipped because
        // they already existed.
        logCurrentConfiguration();
    }
    
    /**
     * 验证当前配置是否安全
     */
    public boolean isConfigurationValid() {
        // A null result means the key was never written, which the next line treats as "AsIs".
        String domainStrategy = MmkvManager.INSTANCE.decodeSettingsString("pref_routing_domain_strategy");
        if (domainStrategy == null) {
            domainStrategy = DEFAULT_DOMAIN_STRATEGY;
        }
        MmkvManager.INSTANCE.decodeSettingsBool("pref_sniffing_enabled", DEFAULT_SNIFFING_ENABLED);
        boolean fakeDNSEnabled = MmkvManager.INSTANCE.decodeSettingsBool("pref_fake_dns_enabled", false);
        boolean localDNSEnabled = MmkvManager.INSTANCE.decodeSettingsBool("pref_local_dns_enabled", false);
        
        // 基本验证规则
        if (!DEFAULT_DOMAIN_STRATEGY.equals(domainStrategy) && !"IPIfNonMatch".equals(domainStrategy)) {
            // The check is an exact, case-sensitive match, so only "AsIs" and "IPIfNonMatch" pass;
            // for example "asis" or "IPOnDemand" logs this warning and returns false.
            Log.w(TAG, "Invalid domainStrategy: " + domainStrategy);
            return false;
        }
        
        // 如果启用FakeDNS但未启用LocalDNS，则不安全
        if (fakeDNSEnabled && !localDNSEnabled) {
            // Traced: fake true with local false fails here; fake true with local true passes;
            // fake false passes whatever local holds.
            Log.w(TAG, "FakeDNS is enabled but LocalDNS is disabled");
            return false;
        }
        
        // Reached only when both rules pass; the remaining keys are not checked.
        return true;
    }
    
    /**
     * 读取当前配置项（不输出日志）
     */
    public void logCurrentConfiguration() {
        // Uses the same fallback values that initializeDefaults and resetToDefaults write, so an
        // unset key reads as its default.
        MmkvManager.INSTANCE.decodeSettingsString("pref_routing_domain_strategy");
        MmkvManager.INSTANCE.decodeSettingsBool("pref_sniffing_enabled", DEFAULT_SNIFFING_ENABLED);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_fake_dns_enabled", false);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_local_dns_enabled", false);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_route_only_enabled", false);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_prefer_ipv6", false);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_speed_enabled", false);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_per_app_proxy", false);
        MmkvManager.INSTANCE.decodeSettingsBool("pref_mux_enabled", false);
        Objects.toString(SettingsManager.INSTANCE.getVpnDnsServers());
    }
    
    /**
     * 重置所有配置到默认值
     */
    public void resetToDefaults() {
        Log.w(TAG, "Resetting all configurations to v2rayNG defaults");
        
        // Unlike initializeDefaults, each of these ten writes is unconditional and replaces any
        // value the user stored.
        MmkvManager.INSTANCE.encodeSettings("pref_routing_domain_strategy", DEFAULT_DOMAIN_STRATEGY);
        MmkvManager.INSTANCE.encodeSettings("pref_sniffing_enabled", DEFAULT_SNIFFING_ENABLED);
        MmkvManager.INSTANCE.encodeSettings("pref_fake_dns_enabled", false);
        MmkvManager.INSTANCE.encodeSettings("pref_local_dns_enabled", false);
        MmkvManager.INSTANCE.encodeSettings("pref_route_only_enabled", false);
        MmkvManager.INSTANCE.encodeSettings("pref_prefer_ipv6", false);
        MmkvManager.INSTANCE.encodeSettings("pref_speed_enabled", false);
        MmkvManager.INSTANCE.encodeSettings("pref_per_app_proxy", false);
        MmkvManager.INSTANCE.encodeSettings("pref_bypass_apps", false);
        MmkvManager.INSTANCE.encodeSettings("pref_mux_enabled", false);
        
        Log.w(TAG, "Configuration reset completed");
        // Runs after all ten writes, so the read-back sees the reset values.
        logCurrentConfiguration();
    }
}
