package com.obrovan.net;

import androidx.annotation.Keep;

import com.obrovan.model.NodeItemData;

import java.util.ArrayList;

/**
 * Reply of /api/server: the server list.
 */
@Keep
public final class NodeData {
    private ArrayList<NodeItemData> vip = new ArrayList<>();

    public ArrayList<NodeItemData> getVip() {
        return vip;
    }
}
