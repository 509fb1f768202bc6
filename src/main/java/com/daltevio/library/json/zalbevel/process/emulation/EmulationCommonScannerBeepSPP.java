/*
 * Holds the SPP setting of a scanner beep entry as a single integer array under the JSON key
 * Pattern, defaulting to an empty array so Jackson and Gson write [] for an unset entry.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Pattern"})
public class EmulationCommonScannerBeepSPP implements Serializable {

    private static final long serialVersionUID = 7261529461623333190L;

    @JsonProperty("Pattern")
    @SerializedName("Pattern")
    public int[] pattern;

    public EmulationCommonScannerBeepSPP() {
        pattern = new int[0];
    }
}
