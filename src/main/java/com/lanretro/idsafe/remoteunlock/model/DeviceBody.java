/*
 * Holds the device identifier that Gson reads and writes as the JSON field "device"; it stays null
 * until setDevice is called.
 */
package com.lanretro.idsafe.remoteunlock.model;

import com.google.gson.annotations.SerializedName;

/**
 * Device Data
 */
public class DeviceBody {
    
    /**
     * Device ID
     */
    @SerializedName("device")
    private String device = null;
    
    /**
     * Device ID
     * @return device
     **/
    public String getDevice() {
        return device;
    }
    
    public void setDevice(String device) {
        this.device = device;
    }
}
