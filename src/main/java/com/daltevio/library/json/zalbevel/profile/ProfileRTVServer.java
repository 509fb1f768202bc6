/*
 * Holds a single On switch under the JSON key On; it stays false unless the JSON sets it, since no
 * constructor assigns it.
 */
package com.daltevio.library.json.zalbevel.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "On"
})
public class ProfileRTVServer implements Serializable
{
    private static final long serialVersionUID = -5533101601889761579L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;
}
