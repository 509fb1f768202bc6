/*
 * Holds the formatting settings shared by all scanned data: prefix and suffix text, terminator
 * lists and replacement pairs. Prefix and Suffix default to empty strings rather than null, and
 * Replace defaults to an empty array, so absent keys need no null checks.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"EmbeddedKeyPrefix", "Prefix", "Suffix", "TerminatorsOnLastField", "Terminators", "Replace"})
public class ScannerFormattingCommon implements Serializable {
    private static final long serialVersionUID = 651460955445293293L;

    @JsonProperty("EmbeddedKeyPrefix")
    @SerializedName("EmbeddedKeyPrefix")
    public String embeddedKeyPrefix = "--";

    @JsonProperty("Prefix")
    @SerializedName("Prefix")
    public String prefix = "";

    @JsonProperty("Suffix")
    @SerializedName("Suffix")
    public String suffix = "";

    // Both terminator defaults are one-element arrays of four-character strings. A JSON array
    // given for either key replaces the whole default array; it does not add to it.
    @JsonProperty("TerminatorsOnLastField")
    @SerializedName("TerminatorsOnLastField")
    public String[] terminatorsOnLastField = {"000D"};

    @JsonProperty("Terminators")
    @SerializedName("Terminators")
    public String[] terminators = {"0009"};

    @JsonProperty("Replace")
    @SerializedName("Replace")
    public ScannerFormattingCommonReplace[] replace = new ScannerFormattingCommonReplace[0];
}
