package com.obrovan.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One server of the node list; countryId 0 is the auto node. Stored as a Parcelable under
 * SELECTED_NODE / LAST_SELECTED_NODE and as Gson JSON in the stored lists. connectid is the
 * server's id for the current connection.
 */
@Keep
public final class NodeItemData implements Parcelable {

    @SerializedName("countryId")
    private int countryId;

    @SerializedName("countryName")
    private String countryName = "";

    @SerializedName("countryIcon")
    private String countryIcon = "";

    @SerializedName("connectid")
    private String connectid = "";

    @SerializedName("delayTime")
    private long delayTime;

    public NodeItemData() {
    }

    private NodeItemData(Parcel parcel) {
        this.countryId = parcel.readInt();
        this.countryName = parcel.readString();
        this.countryIcon = parcel.readString();
        this.connectid = parcel.readString();
        this.delayTime = parcel.readLong();
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryIcon() {
        return countryIcon;
    }

    public void setCountryIcon(String countryIcon) {
        this.countryIcon = countryIcon;
    }

    public String getConnectid() {
        return connectid;
    }

    public void setConnectid(String connectid) {
        this.connectid = connectid;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(countryId);
        parcel.writeString(countryName);
        parcel.writeString(countryIcon);
        parcel.writeString(connectid);
        parcel.writeLong(delayTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NodeItemData> CREATOR = new Creator<NodeItemData>() {
        @Override
        public NodeItemData createFromParcel(Parcel parcel) {
            return new NodeItemData(parcel);
        }

        @Override
        public NodeItemData[] newArray(int size) {
            return new NodeItemData[size];
        }
    };
}
