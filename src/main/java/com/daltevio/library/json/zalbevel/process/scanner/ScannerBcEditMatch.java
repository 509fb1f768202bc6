/*
 * Holds the Match part of a BcEdit rule: a flag, a Pos number and a Str text. Pos defaults to 0
 * and Str to null when their keys are absent.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Do", "Pos", "Str"})
public class ScannerBcEditMatch implements Serializable {
    private static final long serialVersionUID = 5969056601474215803L;

    // As in the Len part, the JSON key Do maps to the field on.
    @JsonProperty("Do")
    @SerializedName("Do")
    public boolean on;

    @JsonProperty("Pos")
    @SerializedName("Pos")
    public int pos;

    @JsonProperty("Str")
    @SerializedName("Str")
    public String str;

}
