/*
 * Groups the remote display settings into a web server part and a web socket part, each under its
 * own key. Both parts are created at construction, so absent keys leave usable defaults. The Java
 * field names differ from the JSON keys, and only the annotations decide what is read and written.
 */
package com.daltevio.library.json.zalbevel.process.remoteDisplay;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"WebServer", "WebSocket"})
public class ProcessRemoteDisplayMain implements Serializable {

    private static final long serialVersionUID = -3113576096125849260L;

    @JsonProperty("WebServer")
    @SerializedName("WebServer")
    public ProcessRemoteDisplayWebServer processRemoteDisplayWebServer = new ProcessRemoteDisplayWebServer();

    @JsonProperty("WebSocket")
    @SerializedName("WebSocket")
    public ProcessRemoteDisplayWebSocket processRemoteDisplayWebSocket = new ProcessRemoteDisplayWebSocket();
}
