/*
 * Is the root of the scanner settings and holds the TnVT and Tn5250 sections, an array of BcEdit
 * rules and the formatting settings. Every child is created at construction, and BcEdit starts as
 * an empty array. Code reading an input without these keys can therefore use them without null
 * checks.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes Formatting first and BcEdit last, following this list and not the order in which
 * the fields are declared below.
 */
@JsonPropertyOrder({"Formatting", "Tn5250", "TnVT", "BcEdit"})
public class ProcessScannerMain implements Serializable {

    private static final long serialVersionUID = -211955363744456568L;

    @JsonProperty("TnVT")
    @SerializedName("TnVT")
    public ScannerTnVT tnVT = new ScannerTnVT();

    @JsonProperty("Tn5250")
    @SerializedName("Tn5250")
    public ScannerTn5250 tn5250 = new ScannerTn5250();

    @JsonProperty("BcEdit")
    @SerializedName("BcEdit")
    public ScannerBcEdit[] bcEdit = new ScannerBcEdit[0];

    @JsonProperty("Formatting")
    @SerializedName("Formatting")
    public ScannerFormatting formatting = new ScannerFormatting();

}
