/*
 * Holds the Len part of a BcEdit rule, mapped the same way for Jackson and Gson. Min and Max
 * default to 0 when absent.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Do", "Min", "Max"})
public class ScannerBcEditLen implements Serializable {
    private static final long serialVersionUID = -988928316032517515L;

    // The JSON key Do is stored in the Java field on. Renaming the field leaves the JSON
    // unchanged, because both annotations fix the key.
    @JsonProperty("Do")
    @SerializedName("Do")
    public boolean on;

    @JsonProperty("Min")
    @SerializedName("Min")
    public int min;

    @JsonProperty("Max")
    @SerializedName("Max")
    public int max;
}
