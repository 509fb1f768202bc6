/*
 * Holds one entry of ScannerMain's Symbologies map (on flag, length range, extra options, support
 * text). Jackson and Gson map it to the same JSON keys, and Jackson writes them in the listed
 * order rather than field order.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "MinLength", "MaxLength", "ExtraOptions", "SupportedBy"})
public class SDKSymbology implements Serializable {

    private static final long serialVersionUID = 7828225083178530407L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on = false;

    @JsonProperty("ExtraOptions")
    @SerializedName("ExtraOptions")
    public String extraOptions = "";

    @JsonProperty("MinLength")
    @SerializedName("MinLength")
    public int minLength = 0;

    @JsonProperty("MaxLength")
    @SerializedName("MaxLength")
    public int maxLength = 0;

    @JsonProperty("SupportedBy")
    @SerializedName("SupportedBy")
    public String supportedBy = "";

    @Override
    public final String toString() {
        // Prints e.g. "true, 4 - 20 // opts"; supportedBy is left out.
        return this.on + ", " + this.minLength + " - " + this.maxLength + " // " + this.extraOptions;
    }

}
