/*
 * Telnet data connector section with one On flag bound to the JSON key On, defaulting to false
 * because nothing assigns it.
 */
package com.daltevio.library.json.zalbevel.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "On"
})
public class ProfileTelnetDataConnector implements Serializable
{
    private static final long serialVersionUID = -6432692150295460983L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;
}
