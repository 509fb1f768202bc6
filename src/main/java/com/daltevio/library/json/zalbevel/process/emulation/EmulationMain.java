/*
 * Root of the emulation settings tree, holding the common settings and the Tn5250 and TnVT
 * emulation settings. Calling this no-arg constructor builds the whole tree, and each nested
 * constructor fills in its own defaults.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Common", "Tn5250", "TnVT"})
public class EmulationMain implements Serializable {

    private static final long serialVersionUID = 3634853079098690250L;
    @JsonProperty("Common")
    @SerializedName("Common")
    public EmulationCommon common;
    @JsonProperty("Tn5250")
    @SerializedName("Tn5250")
    public EmulationTn5250 emulationTn5250;
    @JsonProperty("TnVT")
    @SerializedName("TnVT")
    public EmulationTnVT emulationTnVT;

    public EmulationMain() {

        common = new EmulationCommon();
        emulationTn5250 = new EmulationTn5250();
        emulationTnVT = new EmulationTnVT();
    }
}
