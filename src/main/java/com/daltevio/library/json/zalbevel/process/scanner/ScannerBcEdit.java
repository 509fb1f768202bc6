/*
 * Describes one BcEdit rule, an element of the scanner BcEdit array. Unlike the other sections,
 * none of its fields has an initializer. Any key left out of a rule reads as false or null,
 * including the nested Len, Match and Type objects, which callers must check before use.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "Len", "Match", "Type", "Filter", "Insert"})
public class ScannerBcEdit implements Serializable {
    private static final long serialVersionUID = -529588625418706941L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    @JsonProperty("Len")
    @SerializedName("Len")
    public ScannerBcEditLen len;

    @JsonProperty("Match")
    @SerializedName("Match")
    public ScannerBcEditMatch match;

    @JsonProperty("Type")
    @SerializedName("Type")
    public ScannerBcEditType type;

    @JsonProperty("Filter")
    @SerializedName("Filter")
    public String filter;

    @JsonProperty("Insert")
    @SerializedName("Insert")
    public String insert;
}
