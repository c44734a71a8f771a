package com.obrovan.model;

import unnamed.ComparisonKt;
import unnamed.EnumEntries;

public enum ConnectState {
    DISCONNECT, CONNECTED, CONNECTING,DISCONNECTING,NoNe;

    /**
     * Built once from values(), so the entries follow declaration order.
     */
    private static final EnumEntries $ENTRIES = ComparisonKt.enumEntries(values());

    public static EnumEntries<ConnectState> getEntries() {
        return $ENTRIES;
    }
}
