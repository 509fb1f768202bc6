/*
 * Bluetooth section: two flags for open and close, plus three nested groups, the enable triggers,
 * the disable triggers and the BDAddress settings, each written as its own JSON object.
 */
package com.daltevio.library.json.zalbevel.profile.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "OnAtOpen",
        "OffAtClose",
        "EnableOn",
        "DisableOn",
        "BDAddress"
})
public class ProfileBluetooth implements Serializable
{
    private static final long serialVersionUID = 1641394139304788178L;

    @JsonProperty("OnAtOpen")
    @SerializedName("OnAtOpen")
    public boolean onAtOpen;

    @JsonProperty("OffAtClose")
    @SerializedName("OffAtClose")
    public boolean offAtClose;

    @JsonProperty("EnableOn")
    @SerializedName("EnableOn")
    public ProfileBluetoothEnableOn enableOn;

    @JsonProperty("DisableOn")
    @SerializedName("DisableOn")
    public ProfileBluetoothDisableOn disableOn;

    @JsonProperty("BDAddress")
    @SerializedName("BDAddress")
    public ProfileBluetoothBDAddress bdAddress;

    // Builds the three nested groups eagerly, so callers can set, for example, enableOn.appStartup
    // without a null check. JSON that omits a group also leaves that group's default object in
    // place.
    public ProfileBluetooth()
    {
        this.onAtOpen = false;
        this.offAtClose = false;
        this.enableOn = new ProfileBluetoothEnableOn();
        this.disableOn = new ProfileBluetoothDisableOn();
        this.bdAddress = new ProfileBluetoothBDAddress();
    }
}
