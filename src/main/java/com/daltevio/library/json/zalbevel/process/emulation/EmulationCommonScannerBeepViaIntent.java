/*
 * Holds the ViaIntent setting of a scanner beep entry as one integer array under the JSON key
 * Feedback; the constructor makes it empty, so an unset entry serializes as [].
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Feedback"})
public class EmulationCommonScannerBeepViaIntent implements Serializable {

    private static final long serialVersionUID = 5621733171558205715L;

    @JsonProperty("Feedback")
    @SerializedName("Feedback")
    public int[] feedback;

    public EmulationCommonScannerBeepViaIntent() {
        feedback = new int[0];
    }
}
