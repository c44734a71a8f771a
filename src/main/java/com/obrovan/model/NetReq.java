/*
 * Request wrapper whose single string is sent under the JSON key "Data". A new instance starts
 * with an empty string, and setData rejects null.
 */
package com.obrovan.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class NetReq {

    @SerializedName("Data")
    private String data = "";

    public final String getData() {
        return this.data;
    }

    public final void setData(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.data = str;
    }
}
