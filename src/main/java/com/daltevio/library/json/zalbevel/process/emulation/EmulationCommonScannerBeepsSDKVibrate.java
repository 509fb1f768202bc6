/*
 * Holds the SDK vibrate setting: a single long Time that defaults to 1500, and a long array
 * Pattern that defaults to empty.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes Pattern before Time, following this list, which is the reverse of the field
 * order.
 */
@JsonPropertyOrder({"Pattern", "Time"})
public class EmulationCommonScannerBeepsSDKVibrate implements Serializable {

    private static final long serialVersionUID = -8277610104057902123L;

    @JsonProperty("Time")
    @SerializedName("Time")
    public long time;
    @JsonProperty("Pattern")
    @SerializedName("Pattern")
    public long[] pattern;

    public EmulationCommonScannerBeepsSDKVibrate() {
        time = 1500;
        pattern = new long[0];
    }
}
