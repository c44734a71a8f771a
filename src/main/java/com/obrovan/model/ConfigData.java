package com.obrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * App configuration from /api/config, stored as a Parcelable under CONFIG_DATA. domains is the
 * "|"-separated list of API base URLs.
 */
@Keep
public final class ConfigData implements Parcelable {

    @SerializedName("domains")
    private String domains = "";

    @SerializedName("privacyUrl")
    private String privacyUrl = "";

    @SerializedName("termsUrl")
    private String termsUrl = "";

    @SerializedName("serviceUrl")
    private String serviceUrl = "";

    @SerializedName("androidVersion")
    private String androidVersion = "";

    @SerializedName("androidVersionDesc")
    private String androidVersionDesc = "";

    @SerializedName("androidVersionUrl")
    private String androidVersionUrl = "";

    public ConfigData() {
    }

    private ConfigData(Parcel parcel) {
        this.domains = parcel.readString();
        this.privacyUrl = parcel.readString();
        this.termsUrl = parcel.readString();
        this.serviceUrl = parcel.readString();
        this.androidVersion = parcel.readString();
        this.androidVersionDesc = parcel.readString();
        this.androidVersionUrl = parcel.readString();
    }

    public String getDomains() {
        return domains;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public String getAndroidVersionDesc() {
        return androidVersionDesc;
    }

    public String getAndroidVersionUrl() {
        return androidVersionUrl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(domains);
        parcel.writeString(privacyUrl);
        parcel.writeString(termsUrl);
        parcel.writeString(serviceUrl);
        parcel.writeString(androidVersion);
        parcel.writeString(androidVersionDesc);
        parcel.writeString(androidVersionUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConfigData> CREATOR = new Creator<ConfigData>() {
        @Override
        public ConfigData createFromParcel(Parcel parcel) {
            return new ConfigData(parcel);
        }

        @Override
        public ConfigData[] newArray(int size) {
            return new ConfigData[size];
        }
    };
}
