/*
 * Holds the network section of a JSON settings tree, read and written by both Jackson and Gson
 * under the same keys. The WiFi, GPRS and Capture sections are created at construction, so an
 * input that leaves any of them out still gives non-null defaults.
 */
package com.daltevio.library.json.zalbevel.process.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes the keys in this listed order. Gson does not read this annotation.
 */
@JsonPropertyOrder({"DoTcpAlive", "WiFi", "GPRS", "Capture"})
public class ProcessNetwork implements Serializable {
    private static final long serialVersionUID = -5012465752934520716L;

    @JsonProperty("DoTcpAlive")
    @SerializedName("DoTcpAlive")
    public boolean doTcpAlive = false;

    @JsonProperty("WiFi")
    @SerializedName("WiFi")
    public ProcessNetworkWiFi wiFi = new ProcessNetworkWiFi();

    @JsonProperty("GPRS")
    @SerializedName("GPRS")
    public ProcessNetworkGPRS gprs = new ProcessNetworkGPRS();

    @JsonProperty("Capture")
    @SerializedName("Capture")
    public ProcessNetworkCapture capture = new ProcessNetworkCapture();
}
