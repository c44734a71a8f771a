package com.belvetec.ang.handler;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * 创建设置存储
 */
final class SettingsStorageFactory extends Lambda<MMKV> implements Function0<MMKV> {
    public static final SettingsStorageFactory INSTANCE = new SettingsStorageFactory();

    @Override
    public MMKV invoke() {
        // Opens the store with ID "SETTING" in multi-process mode; every reader must use the same ID
        // to see these values.
        return MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
    }

    SettingsStorageFactory() {
        super(0);
    }
}
