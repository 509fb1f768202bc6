/*
 * Groups scanner formatting into common settings and an array of PerSymbology entries. Common is
 * created at construction and PerSymbology starts as an empty array. An input without either key
 * still gives non-null values to read or iterate.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Common", "PerSymbology"})
public class ScannerFormatting implements Serializable {
    private static final long serialVersionUID = 3977996490591053486L;

    @JsonProperty("Common")
    @SerializedName("Common")
    public ScannerFormattingCommon common = new ScannerFormattingCommon();

    @JsonProperty("PerSymbology")
    @SerializedName("PerSymbology")
    public ScannerFormattingPerSymbology[] perSymbology = new ScannerFormattingPerSymbology[0];
}
