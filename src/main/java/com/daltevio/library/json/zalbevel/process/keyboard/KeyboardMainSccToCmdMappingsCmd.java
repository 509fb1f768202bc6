/*
 * Pairs a scan code with an internal command name, plus a label, as one element of the Tn5250 or
 * TnVT arrays in KeyboardMainSccToCmdMappings.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Label", "ScanCode", "InternalCommand" })
public class KeyboardMainSccToCmdMappingsCmd implements Serializable {

	private static final long serialVersionUID = -6521507143471057267L;

	// All three strings are null when their JSON keys are missing.
	@JsonProperty("Label")
    @SerializedName("Label")
    public String label;
	@JsonProperty("ScanCode")
    @SerializedName("ScanCode")
    public String scanCode;
	@JsonProperty("InternalCommand")
    @SerializedName("InternalCommand")
    public String internalCommand;
	
}
