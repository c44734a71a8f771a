package com.obrovan.model;

import androidx.annotation.Keep;

/**
 * One logged-in device; time is "date time" and current is 1 for the device making the request.
 */
@Keep
public final class DeviceItem {
    private String deviceId;
    private String deviceDetail;
    private String time;
    private int current;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceDetail() {
        return deviceDetail;
    }

    public String getTime() {
        return time;
    }

    public int getCurrent() {
        return current;
    }
}
