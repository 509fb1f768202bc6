/*
 * Holds the TnVT section of the scanner settings. It is a single TurnOffScan flag, read and
 * written under the same key by Jackson and Gson, that defaults to false.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"TurnOffScan"})
public class ScannerTnVT implements Serializable {

    private static final long serialVersionUID = -7810639118859381728L;

    @JsonProperty("TurnOffScan")
    @SerializedName("TurnOffScan")
    public boolean turnOffScan = false;

}
