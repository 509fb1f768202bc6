/*
 * Holds the settings shared by both terminal emulations: a beep volume, the host and busy beep
 * settings, and a list of per-scanner beep entries, each mapped to a capitalised JSON key for both
 * Jackson and Gson.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"BeepVolume", "HostBeeps", "BusyBeeps", "ScannerBeeps"})
public class EmulationCommon implements Serializable {

    private static final long serialVersionUID = -2092579423382077951L;
    @JsonProperty("BeepVolume")
    @SerializedName("BeepVolume")
    public int beepVolume;
    @JsonProperty("HostBeeps")
    @SerializedName("HostBeeps")
    public EmulationCommonHostBeeps hostBeeps;
    @JsonProperty("BusyBeeps")
    @SerializedName("BusyBeeps")
    public EmulationCommonBusyBeeps busyBeeps;
    @JsonProperty("ScannerBeeps")
    @SerializedName("ScannerBeeps")
    public EmulationCommonScannerBeep[] scannerBeeps;

    public EmulationCommon() {
        beepVolume = 75;
        hostBeeps = new EmulationCommonHostBeeps();
        busyBeeps = new EmulationCommonBusyBeeps();
        // Starts as an empty array rather than null, so both serializers write [] and callers can
        // loop over it without a null check.
        scannerBeeps = new EmulationCommonScannerBeep[0];
    }
}
