/*
 * Holds the SDK beep setting as two integer arrays, Time and Frequency, both empty by default.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes Frequency before Time because this list overrides field declaration order; Gson
 * does not read this annotation.
 */
@JsonPropertyOrder({"Frequency", "Time"})
public class EmulationCommonScannerBeepsSDKBeep implements Serializable {

    private static final long serialVersionUID = 1744792294019052956L;

    @JsonProperty("Time")
    @SerializedName("Time")
    public int[] time;
    @JsonProperty("Frequency")
    @SerializedName("Frequency")
    public int[] frequency;

    public EmulationCommonScannerBeepsSDKBeep() {
        time = new int[0];
        frequency = new int[0];
    }
}
