package com.daltevio.library.json.zalbevel.process.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"TODO"})
public class ProcessNetworkGPRS implements Serializable {

    private static final long serialVersionUID = 1548899796330990422L;

    // This is a String, so the JSON carries the quoted text "true", not a boolean.
    @JsonProperty("TODO")
    @SerializedName("TODO")
    public String todo = "true";

}
