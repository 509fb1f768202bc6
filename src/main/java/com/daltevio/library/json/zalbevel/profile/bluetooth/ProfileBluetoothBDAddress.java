/*
 * BDAddress settings: a ShowOnStartup flag and an Application string, under the JSON keys
 * ShowOnStartup and Application.
 */
package com.daltevio.library.json.zalbevel.profile.bluetooth;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "ShowOnStartup",
        "Application"
})
public class ProfileBluetoothBDAddress implements Serializable
{
    private static final long serialVersionUID = 6751031944643460033L;

    @JsonProperty("ShowOnStartup")
    @SerializedName("ShowOnStartup")
    public boolean showOnStartup;

    @JsonProperty("Application")
    @SerializedName("Application")
    public String application;

    public ProfileBluetoothBDAddress()
    {
        // showOnStartup is left false; application starts empty rather than null, so Gson's
        // default null-skipping still writes it.
        this.application = "";
    }
}
