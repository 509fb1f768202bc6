/*
 * Holds the top-level general settings, binding each field to a capitalised JSON key for both
 * Jackson and Gson and nesting the low-battery alert object under LowBatteryAlert.
 */
package com.daltevio.library.json.zalbevel.process.general;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes Password before EmulationType because it follows this list, not the field order;
 * Gson ignores this annotation.
 */
@JsonPropertyOrder({"Version", "Password", "EmulationType", "UsesTriggers", "UsesVoice", "AutoConnectHost", "LowBatteryAlert"})
public class ProcessGeneralMain implements Serializable {
    private static final long serialVersionUID = -6425710792394036277L;

    @JsonProperty("Version")
    @SerializedName("Version")
    public String version = "";

    @JsonProperty("EmulationType")
    @SerializedName("EmulationType")
    public String emulationType = "";

    @JsonProperty("Password")
    @SerializedName("Password")
    public String password = "";

    @JsonProperty("UsesTriggers")
    @SerializedName("UsesTriggers")
    public boolean usesTriggers = false;

    @JsonProperty("UsesVoice")
    @SerializedName("UsesVoice")
    public boolean usesVoice = false;

    @JsonProperty("AutoConnectHost")
    @SerializedName("AutoConnectHost")
    public int autoConnectHost = 0;

    @JsonProperty("LowBatteryAlert")
    @SerializedName("LowBatteryAlert")
    public ProcessGeneralLowBatteryAlert processGeneralLowBatteryAlert = new ProcessGeneralLowBatteryAlert();
}
