/*
 * Carries one app-update record as six strings and passes it between Android components as a
 * Parcelable. writeToParcel writes the fields in declaration order, and the Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.obrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfoData implements Parcelable {

    private String version_id = "";

    /**
     * 平台
     */
    private String os_type = "1";

    /**
     * 版本号
     */
    private String soft_version = "";

    /**
     * 下载地址
     */
    private String download_url = "";

    /**
     * 更新说明
     */
    private String version_desc = "";

    /**
     * 创建时间
     */
    private String create_time = "";

    /**
     * Android looks up this static field by the name CREATOR to rebuild objects from a parcel.
     */
    public static final CREATOR CREATOR = new CREATOR();

    /**
     * The initializer defaults, including os_type "1", apply only to objects made here. The Parcel
     * constructor replaces all of them.
     */
    public UpdateInfoData() {
    }

    public final String getCreate_time() {
        return this.create_time;
    }

    public final String getDownload_url() {
        return this.download_url;
    }

    public final String getOs_type() {
        return this.os_type;
    }

    public final String getSoft_version() {
        return this.soft_version;
    }

    public final String getVersion_desc() {
        return this.version_desc;
    }

    public final String getVersion_id() {
        return this.version_id;
    }

    /**
     * Each setter stores the value as given, null included; none of them checks its argument.
     */
    public final void setCreate_time(String str) {
        this.create_time = str;
    }

    public final void setDownload_url(String str) {
        this.download_url = str;
    }

    public final void setOs_type(String str) {
        this.os_type = str;
    }

    public final void setSoft_version(String str) {
        this.soft_version = str;
    }

    public final void setVersion_desc(String str) {
        this.version_desc = str;
    }

    public final void setVersion_id(String str) {
        this.version_id = str;
    }

    /**
     * Writes six strings in declaration order; flags is not used.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.version_id);
        parcel.writeString(this.os_type);
        parcel.writeString(this.soft_version);
        parcel.writeString(this.download_url);
        parcel.writeString(this.version_desc);
        parcel.writeString(this.create_time);
    }

    public UpdateInfoData(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Defaults are set first, and each one is then replaced by the matching read below, so a
        // null written for a field comes back as null.
        this.version_id = "";
        this.os_type = "1";
        this.soft_version = "";
        this.download_url = "";
        this.version_desc = "";
        this.create_time = "";
        this.version_id = parcel.readString();
        this.os_type = parcel.readString();
        this.soft_version = parcel.readString();
        this.download_url = parcel.readString();
        this.version_desc = parcel.readString();
        this.create_time = parcel.readString();
    }

    /**
     * 0 means nothing in the parcel is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public static final class CREATOR implements Parcelable.Creator<UpdateInfoData> {
        public UpdateInfoData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UpdateInfoData(parcel);
        }

        /**
         * Returns an array of the requested size with every entry null.
         */
        public UpdateInfoData[] newArray(int size) {
            return new UpdateInfoData[size];
        }

        private CREATOR() {
        }
    }
}
