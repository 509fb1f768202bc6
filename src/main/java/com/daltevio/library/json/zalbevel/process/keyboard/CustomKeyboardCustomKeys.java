/*
 * Describes one entry of the custom keyboard's key array, mapped field by field to JSON by Jackson
 * and Gson.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Label", "HexLabel", "ScanCode", "Style" })
public class CustomKeyboardCustomKeys implements Serializable {

	private static final long serialVersionUID = 7416369423728717060L;

	// No field has an initialiser, so a missing string key stays null and a missing Style stays 0.
	@JsonProperty("Label")
    @SerializedName("Label")
    public String label;
	@JsonProperty("HexLabel")
    @SerializedName("HexLabel")
    public String hexLabel;
	@JsonProperty("ScanCode")
    @SerializedName("ScanCode")
    public String scanCode;
	@JsonProperty("Style")
    @SerializedName("Style")
    public int style;
	
}
