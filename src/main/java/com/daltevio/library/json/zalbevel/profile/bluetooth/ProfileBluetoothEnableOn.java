/*
 * Three flags, AppStartup, HostConnect and COMPortOpen, grouped under the Bluetooth EnableOn key;
 * each defaults to false because no constructor sets it.
 */
package com.daltevio.library.json.zalbevel.profile.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes HostConnect ahead of COMPortOpen, following this list rather than the field
 * declaration order.
 */
@JsonPropertyOrder({
        "AppStartup",
        "HostConnect",
        "COMPortOpen"
})
public class ProfileBluetoothEnableOn implements Serializable
{
    private static final long serialVersionUID = 367985507292899283L;

    @JsonProperty("AppStartup")
    @SerializedName("AppStartup")
    public boolean appStartup;

    @JsonProperty("COMPortOpen")
    @SerializedName("COMPortOpen")
    public boolean comPortOpen;

    @JsonProperty("HostConnect")
    @SerializedName("HostConnect")
    public boolean hostConnect;
}
