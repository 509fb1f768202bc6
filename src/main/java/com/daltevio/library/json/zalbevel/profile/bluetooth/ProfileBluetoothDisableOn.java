/*
 * Three flags, AppExit, HostDisconnect and COMPortClose, grouped under the Bluetooth DisableOn
 * key; they default to false because no constructor sets them.
 */
package com.daltevio.library.json.zalbevel.profile.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes HostDisconnect before COMPortClose, as listed here, even though the fields are
 * declared the other way round.
 */
@JsonPropertyOrder({
        "AppExit",
        "HostDisconnect",
        "COMPortClose"
})
public class ProfileBluetoothDisableOn implements Serializable
{
    private static final long serialVersionUID = 401194781330735701L;

    @JsonProperty("AppExit")
    @SerializedName("AppExit")
    public boolean appExit;

    @JsonProperty("COMPortClose")
    @SerializedName("COMPortClose")
    public boolean comPortClose;

    @JsonProperty("HostDisconnect")
    @SerializedName("HostDisconnect")
    public boolean hostDisconnect;
}
