/*
 * Holds one Old and New pair from the Replace array of the common formatting. The keys Old and New
 * map to the fields oldValue and newValue, and both stay null when absent.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Old", "New"})
public class ScannerFormattingCommonReplace implements Serializable {
    private static final long serialVersionUID = -5491826841354503819L;

    @JsonProperty("Old")
    @SerializedName("Old")
    public String oldValue;

    @JsonProperty("New")
    @SerializedName("New")
    public String newValue;
}
