/*
 * Holds the Tn5250 section of the scanner settings. BarcodeInField is plain text with the default
 * SPLIT_OVERFLOW, so any other string is accepted when reading. The two flags default to false.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"BarcodeInField", "OnInFields", "OnIfReady"})
public class ScannerTn5250 implements Serializable {
    private static final long serialVersionUID = -6052094628418979668L;

    @JsonProperty("BarcodeInField")
    @SerializedName("BarcodeInField")
    public String barcodeInField = "SPLIT_OVERFLOW";

    @JsonProperty("OnInFields")
    @SerializedName("OnInFields")
    public boolean onInFields = false;

    @JsonProperty("OnIfReady")
    @SerializedName("OnIfReady")
    public boolean onIfReady = false;

}
