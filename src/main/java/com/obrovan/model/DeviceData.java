package com.obrovan.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * Reply of GET api/device: the devices logged in to the account.
 */
@Keep
public final class DeviceData {
    public List<DeviceItem> devices;
}
