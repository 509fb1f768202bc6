/*
 * Holds whether SSL is on for a host, defaulting to false, and a Timeout defaulting to 10000,
 * under the JSON keys On and Timeout.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "Timeout"})
public class HostSSL implements  Serializable {
    private static final long serialVersionUID = 5108362465471646024L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on = false;

    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout = 10000;
}
