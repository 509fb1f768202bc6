/*
 * Weighing device section carrying only an On flag for the JSON key On, which reads false until
 * the JSON or a caller sets it.
 */
package com.daltevio.library.json.zalbevel.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "On"
})
public class ProfileWeighingDevice implements Serializable
{
    private static final long serialVersionUID = -4283761150154609732L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;
}
