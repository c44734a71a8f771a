/*
 * Holds a signed-in user's account record. Gson fills it from the JSON keys named by
 * @SerializedName, and Android passes it between components as a Parcelable. A parcel carries no
 * field names, so writeToParcel and the Parcel constructor must handle all seventeen fields in
 * exactly the same order and with the same types. The field initializers are the defaults for an
 * object built with the no-arg constructor.
 */
package com.obrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class LoginData implements Parcelable {

    @SerializedName("userNumber")
    private String userNumber = "";

    /**
     * 账号类型
     */
    @SerializedName("userType")
    private String userType = "free";

    @SerializedName("email")
    private String email = "";

    /**
     * Travels through a parcel as a single byte: 1 for true and 0 for false.
     */
    @SerializedName("passwordSet")
    private boolean passwordSet;

    /**
     * 默认可用设备数量
     */
    @SerializedName("deviceNum")
    private int deviceNum = 1;

    /**
     * 默认可同时在线设备数量
     */
    @SerializedName("onlineNum")
    private int onlineNum = 1;

    @SerializedName("defaultLang")
    private String defaultLang = "";

    @SerializedName("inviteCode")
    private String inviteCode = "";

    @SerializedName("notice")
    private String notice = "";

    @SerializedName("noticeUrl")
    private String noticeUrl = "";

    @SerializedName("invitationLink")
    private String invitationLink = "";

    @SerializedName("createdAt")
    private String createdAt = "";

    @SerializedName("dueTime")
    private String dueTime = "";

    @SerializedName("accessToken")
    private String accessToken = "";

    @SerializedName("expire")
    private int expire = 0;

    @SerializedName("adImg")
    private String adImg = "";

    @SerializedName("adimgUrl")
    private String adimgUrl = "";

    /**
     * Gson uses a no-arg constructor when one exists, so the initializers above stay as defaults
     * for any key missing from the JSON.
     */
    public LoginData() {
    }

    public final String getAdImg() {
        return adImg;
    }

    /**
     * This setter and the other string setters, except setNotice and setNoticeUrl, store null
     * without a check.
     */
    public final void setAdImg(String str) {
        this.adImg = str;
    }

    public final String getAdimgUrl() {
        return adimgUrl;
    }

    public final void setAdimgUrl(String str) {
        this.adimgUrl = str;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds a LoginData from a
     * parcel.
     */
    public static final CREATOR CREATOR = new CREATOR();

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final String getDefaultLang() {
        return this.defaultLang;
    }

    public final int getDeviceNum() {
        return this.deviceNum;
    }

    public final String getDueTime() {
        return this.dueTime;
    }

    public final String getEmail() {
        return this.email;
    }

    public final int getExpire() {
        return this.expire;
    }

    public final String getInvitationLink() {
        return this.invitationLink;
    }

    public final String getInviteCode() {
        return this.inviteCode;
    }

    public final String getNotice() {
        return this.notice;
    }

    public final String getNoticeUrl() {
        return this.noticeUrl;
    }

    public final int getOnlineNum() {
        return this.onlineNum;
    }

    public final boolean getPasswordSet() {
        return this.passwordSet;
    }

    public final String getUserNumber() {
        return this.userNumber;
    }

    public final String getUserType() {
        return this.userType;
    }

    public final void setAccessToken(String str) {
        this.accessToken = str;
    }

    public final void setCreatedAt(String str) {
        this.createdAt = str;
    }

    public final void setDefaultLang(String str) {
        this.defaultLang = str;
    }

    public final void setDeviceNum(int deviceNum) {
        this.deviceNum = deviceNum;
    }

    public final void setDueTime(String str) {
        this.dueTime = str;
    }

    public final void setEmail(String str) {
        this.email = str;
    }

    public final void setExpire(int expire) {
        this.expire = expire;
    }

    public final void setInvitationLink(String str) {
        this.invitationLink = str;
    }

    public final void setInviteCode(String str) {
        this.inviteCode = str;
    }

    /**
     * Kotlin's parameter check throws before the field is assigned, so this setter never stores
     * null in notice.
     */
    public final void setNotice(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.notice = str;
    }

    public final void setNoticeUrl(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.noticeUrl = str;
    }

    public final void setOnlineNum(int onlineNum) {
        this.onlineNum = onlineNum;
    }

    public final void setPasswordSet(boolean passwordSet) {
        this.passwordSet = passwordSet;
    }

    public final void setUserNumber(String str) {
        this.userNumber = str;
    }

    public final void setUserType(String str) {
        this.userType = str;
    }

    /**
     * The field order here is the wire format, and flags is not used. Adding or moving a field
     * needs the same change in LoginData(Parcel). Example: swapping deviceNum and onlineNum here
     * but not in the constructor would give each field the other's value.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.userNumber);
        parcel.writeString(this.userType);
        parcel.writeString(this.email);
        parcel.writeByte(this.passwordSet ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.deviceNum);
        parcel.writeInt(this.onlineNum);
        parcel.writeString(this.defaultLang);
        parcel.writeString(this.inviteCode);
        parcel.writeString(this.notice);
        parcel.writeString(this.noticeUrl);
        parcel.writeString(this.invitationLink);
        parcel.writeString(this.createdAt);
        parcel.writeString(this.dueTime);
        parcel.writeString(this.accessToken);
        parcel.writeInt(this.expire);
        parcel.writeString(this.adImg);
        parcel.writeString(this.adimgUrl);
    }

    /**
     * Rebuilds an object from the values that writeToParcel wrote, reading them back in the same
     * order.
     */
    public LoginData(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Every value set here is overwritten by the reads that follow. The parcel's contents,
        // including a null string for most fields, therefore win over these defaults.
        this.userNumber = "";
        this.userType = "free";
        this.email = "";
        this.deviceNum = 1;
        this.onlineNum = 1;
        this.defaultLang = "";
        this.inviteCode = "";
        this.notice = "";
        this.noticeUrl = "";
        this.invitationLink = "";
        this.createdAt = "";
        this.dueTime = "";
        this.accessToken = "";
        this.adImg = "";
        this.adimgUrl = "";
        this.userNumber = parcel.readString();
        this.userType = parcel.readString();
        this.email = parcel.readString();
        // Any non-zero byte reads as true, which matches the 1/0 written for passwordSet.
        this.passwordSet = parcel.readByte() != 0;
        this.deviceNum = parcel.readInt();
        this.onlineNum = parcel.readInt();
        this.defaultLang = parcel.readString();
        this.inviteCode = parcel.readString();
        // A null read becomes "", so notice and noticeUrl never come back null.
        this.notice = Objects.toString(parcel.readString(), "");
        this.noticeUrl = Objects.toString(parcel.readString(), "");
        this.invitationLink = parcel.readString();
        this.createdAt = parcel.readString();
        this.dueTime = parcel.readString();
        this.accessToken = parcel.readString();
        this.expire = parcel.readInt();
        this.adImg = parcel.readString();
        this.adimgUrl = parcel.readString();
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this creator with a parcel positioned at the object's data, and also to size
     * arrays of LoginData.
     */
    public static final class CREATOR implements Parcelable.Creator<LoginData> {
        public LoginData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new LoginData(parcel);
        }

        /**
         * Returns an array of the given size filled with nulls, for the caller to fill in.
         */
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }

        private CREATOR() {
        }
    }
}
