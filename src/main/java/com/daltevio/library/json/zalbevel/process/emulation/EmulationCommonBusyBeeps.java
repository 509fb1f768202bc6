/*
 * Holds the busy beep settings: an on switch, a sound file path and a scanner beep string. The
 * constructor sets the defaults, and Jackson and Gson keep them for any key missing from parsed
 * JSON because both first build the object through this no-arg constructor.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "File", "ScannerBeep"})
public class EmulationCommonBusyBeeps implements Serializable {

    private static final long serialVersionUID = 6609865389945870945L;
    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;
    @JsonProperty("File")
    @SerializedName("File")
    public String file;
    @JsonProperty("ScannerBeep")
    @SerializedName("ScannerBeep")
    public String scannerBeep;

    public EmulationCommonBusyBeeps() {
        on = true;
        file = "$/BusyBeep.wav";
        scannerBeep = "";

    }
}
