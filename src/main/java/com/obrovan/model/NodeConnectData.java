package com.obrovan.model;

import androidx.annotation.Keep;

/**
 * Reply of /api/connect: the connection id and the server link (trojan://, vmess://...).
 */
@Keep
public final class NodeConnectData {
    public String connectid;
    public String connect_url;
    public String country;
    public String name;
}
