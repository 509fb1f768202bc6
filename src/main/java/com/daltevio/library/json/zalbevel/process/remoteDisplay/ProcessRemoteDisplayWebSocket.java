/*
 * Holds host, port and timeout for the remote display web socket, plus two reconnect settings that
 * only Gson reads and writes. A document written by Jackson therefore has no AutoReconnect or
 * AutoReconnectTime keys. When Gson reads such a document, those fields stay at true and 1000.
 */
package com.daltevio.library.json.zalbevel.process.remoteDisplay;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes only these three keys, in this order.
 */
@JsonPropertyOrder({"Host", "Port", "Timeout"})
public class ProcessRemoteDisplayWebSocket implements Serializable {

    private static final long serialVersionUID = -7774626758142880274L;

    @JsonProperty("Host")
    @SerializedName("Host")
    public String host = "0.0.0.0";

    @JsonProperty("Port")
    @SerializedName("Port")
    public int port = 8887;

    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout = 3000;

    /**
     * AutoReconnect, handled by Gson only; ignored by Jackson
     */
    @JsonIgnore
    @SerializedName("AutoReconnect")
    public boolean autoReconnect = true;

    /**
     * AutoReconnectTime, handled by Gson only; ignored by Jackson
     */
    @JsonIgnore
    @SerializedName("AutoReconnectTime")
    public int autoReconnectTime = 1000;

}
