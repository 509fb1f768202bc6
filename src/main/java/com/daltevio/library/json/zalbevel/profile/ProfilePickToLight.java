/*
 * Pick-to-light settings: an on switch plus a service host and port, under the JSON keys On,
 * ServiceHost and ServicePort. A new instance starts switched off and points at the loopback
 * address on port 51739.
 */
package com.daltevio.library.json.zalbevel.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "On",
        "ServiceHost",
        "ServicePort"
})
public class ProfilePickToLight implements Serializable
{
    private static final long serialVersionUID = -170623206206424756L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    @JsonProperty("ServiceHost")
    @SerializedName("ServiceHost")
    public String serviceHost;

    @JsonProperty("ServicePort")
    @SerializedName("ServicePort")
    public int servicePort;

    public ProfilePickToLight()
    {
        // These defaults remain whenever the JSON being read omits ServiceHost or ServicePort.
        this.serviceHost = "127.0.0.1";
        this.servicePort = 51739;
    }
}
