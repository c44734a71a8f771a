/*
 * Five connection states, with an EnumEntries list built once from values() and returned by
 * getEntries.
 */
package com.obrovan.model;

import kotlin.enums.EnumEntriesKt;
import kotlin.enums.EnumEntries;

public enum ConnectState {
    DISCONNECT, CONNECTED, CONNECTING,DISCONNECTING,NoNe;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ConnectState> getEntries() {
        return $ENTRIES;
    }
}
