/*
 * Describes one named scanner beep entry, the element type of the ScannerBeeps array in the common
 * settings, with three sub-settings under the keys SPP, SDK and ViaIntent.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Name", "SPP", "SDK", "ViaIntent"})
public class EmulationCommonScannerBeep implements Serializable {
    private static final long serialVersionUID = -2539119764233366317L;

    @JsonProperty("Name")
    @SerializedName("Name")
    public String name;
    @JsonProperty("SPP")
    @SerializedName("SPP")
    public EmulationCommonScannerBeepSPP spp;
    @JsonProperty("SDK")
    @SerializedName("SDK")
    public EmulationCommonScannerBeepSDK sdk;
    @JsonProperty("ViaIntent")
    @SerializedName("ViaIntent")
    public EmulationCommonScannerBeepViaIntent viaIntent;

    // Every nested object is created here, so a fresh entry, or one parsed from JSON that lacks
    // those keys, has no null sub-settings.
    public EmulationCommonScannerBeep() {
        name = "";
        spp = new EmulationCommonScannerBeepSPP();
        sdk = new EmulationCommonScannerBeepSDK();
        viaIntent = new EmulationCommonScannerBeepViaIntent();
    }
}
