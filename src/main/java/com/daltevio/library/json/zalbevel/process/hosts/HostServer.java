/*
 * Holds a host's server address as Host, Port and Fingerprint under matching JSON keys; with no
 * initializers, an absent key leaves host and fingerprint null and port 0.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Host", "Port", "Fingerprint"})
public class HostServer implements Serializable {
    private static final long serialVersionUID = -1683046903389403991L;

    @JsonProperty("Host")
    @SerializedName("Host")
    public String host;

    @JsonProperty("Port")
    @SerializedName("Port")
    public int port;

    @JsonProperty("Fingerprint")
    @SerializedName("Fingerprint")
    public String fingerprint;

}
