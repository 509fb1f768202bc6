/*
 * Holds the WiFi section of the network settings, and each field uses the same JSON key for
 * Jackson and Gson. All three values default to zero or false, so reading an empty WiFi object
 * gives the same values as a newly constructed instance.
 */
package com.daltevio.library.json.zalbevel.process.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"WaitTime", "WaitBeeps", "MinQuality"})
public class ProcessNetworkWiFi implements Serializable {

    private static final long serialVersionUID = -6686400754124696726L;

    @JsonProperty("WaitTime")
    @SerializedName("WaitTime")
    public int waitTime = 0;

    @JsonProperty("WaitBeeps")
    @SerializedName("WaitBeeps")
    public boolean waitBeeps = false;

    @JsonProperty("MinQuality")
    @SerializedName("MinQuality")
    public int minQuality = 0;

}
