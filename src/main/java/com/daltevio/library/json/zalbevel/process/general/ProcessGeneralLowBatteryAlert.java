/*
 * Holds the low-battery alert settings as a JSON object with the keys Threshold, Beep and Message;
 * Jackson writes them in that order, and any key missing on read keeps its field's initial value
 * shown below.
 */
package com.daltevio.library.json.zalbevel.process.general;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Threshold", "Beep", "Message"})
public class ProcessGeneralLowBatteryAlert implements Serializable {
    private static final long serialVersionUID = 3345975611994517365L;

    @JsonProperty("Threshold")
    @SerializedName("Threshold")
    public int threshold = 15;

    @JsonProperty("Beep")
    @SerializedName("Beep")
    public boolean beep = true;

    @JsonProperty("Message")
    @SerializedName("Message")
    public String message = "";
}
