/*
 * Uses the same keys and key order as the web socket settings, but with different defaults: port
 * 8080 against 8887 and timeout 10000 against 3000. Because of this, the two sections cannot be
 * swapped without changing their values.
 */
package com.daltevio.library.json.zalbevel.process.remoteDisplay;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Process.RemoteDisplay.WebServer configuration
 */
@JsonPropertyOrder({"Host", "Port", "Timeout"})
public class ProcessRemoteDisplayWebServer implements Serializable {

    private static final long serialVersionUID = 1681486717697576372L;

    @JsonProperty("Host")
    @SerializedName("Host")
    public String host = "0.0.0.0";

    @JsonProperty("Port")
    @SerializedName("Port")
    public int port = 8080;

    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout = 10000;

}
