/*
 * Holds the host beep settings as two parallel sets, a normal one and a double one, each with an
 * on switch, a sound file path and a scanner beep string.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "File", "ScannerBeep", "Double", "DoubleFile", "DoubleScannerBeep"})
public class EmulationCommonHostBeeps implements Serializable {


    private static final long serialVersionUID = -1100582724787871285L;
    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;
    @JsonProperty("File")
    @SerializedName("File")
    public String file;
    @JsonProperty("ScannerBeep")
    @SerializedName("ScannerBeep")
    public String scannerBeep;
    // The Java field cannot be called double, which is a reserved word, so both annotations keep
    // the JSON key as Double.
    @JsonProperty("Double")
    @SerializedName("Double")
    public boolean doubleOn;
    @JsonProperty("DoubleFile")
    @SerializedName("DoubleFile")
    public String doubleFile;
    @JsonProperty("DoubleScannerBeep")
    @SerializedName("DoubleScannerBeep")
    public String doubleScannerBeep;

    public EmulationCommonHostBeeps() {
        on = true;
        file = "$/HostBeep.wav";
        scannerBeep = "";
        // The double set starts off while still carrying its own default file path.
        doubleOn = false;
        doubleFile = "$/HostErrorBeep.wav";
        doubleScannerBeep = "";
    }
}
