/*
 * Holds the ViaIntent block: an on flag, a timeout, an unpair flag and a reader array that stays
 * null until the input supplies it. Jackson writes only On, Timeout, UnpairAll and Readers;
 * BTOnAtOpen and MaintainOnProfileChange reach JSON only through Gson.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "Timeout", "UnpairAll", "Readers" })
public class ViaIntent implements Serializable {

    private static final long serialVersionUID = -2265314034977542859L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on = false;

    @JsonIgnore
    @SerializedName("BTOnAtOpen")
    public boolean btOnAtOpen;

    @JsonIgnore
    @SerializedName("MaintainOnProfileChange")
    public Boolean maintainOnProfileChange = true;

    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout;

    @JsonProperty("UnpairAll")
    @SerializedName("UnpairAll")
    public boolean unpairAll;

    // Jackson skips this flag, and it has no Gson name of its own.
    @JsonIgnore
    public boolean emlBackwardCompatibilityOn;

    @JsonProperty("Readers")
    @SerializedName("Readers")
    public ViaIntentReader[] readers;
}
