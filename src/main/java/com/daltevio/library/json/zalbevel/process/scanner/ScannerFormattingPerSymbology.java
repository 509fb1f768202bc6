/*
 * Holds one entry of the PerSymbology array: a Name with its own Prefix and Suffix. Unlike the
 * common formatting, these fields have no defaults, so an omitted Prefix or Suffix reads as null
 * and not as an empty string.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Name", "Prefix", "Suffix"})
public class ScannerFormattingPerSymbology implements Serializable {
    private static final long serialVersionUID = -6914922743592192216L;

    @JsonProperty("Name")
    @SerializedName("Name")
    public String name;

    @JsonProperty("Prefix")
    @SerializedName("Prefix")
    public String prefix;

    @JsonProperty("Suffix")
    @SerializedName("Suffix")
    public String suffix;
}
