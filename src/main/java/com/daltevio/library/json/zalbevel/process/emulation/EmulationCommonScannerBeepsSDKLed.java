/*
 * Holds the SDK LED setting of a scanner beep entry: on time, off time and repeat count as
 * integers, plus a colour string.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson emits Color first, as listed here, even though the field is declared last; Gson does not
 * read this annotation.
 */
@JsonPropertyOrder({"Color", "OnTime", "OffTime", "RepeatCount"})
public class EmulationCommonScannerBeepsSDKLed implements Serializable {
    private static final long serialVersionUID = -2612252101819841576L;

    @JsonProperty("OnTime")
    @SerializedName("OnTime")
    public int onTime;
    @JsonProperty("OffTime")
    @SerializedName("OffTime")
    public int offTime;
    @JsonProperty("RepeatCount")
    @SerializedName("RepeatCount")
    public int repeatCount;
    @JsonProperty("Color")
    @SerializedName("Color")
    public String color;

    public EmulationCommonScannerBeepsSDKLed() {
        onTime = 0;
        offTime = 0;
        repeatCount = 0;
        color = "#FF0000";
    }
}
