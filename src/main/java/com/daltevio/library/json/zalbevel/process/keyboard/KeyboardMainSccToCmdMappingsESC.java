/*
 * Holds the escape-sequence entries that KeyboardMain reads from the EscapeSequences key, split
 * into VTXXX and ANSI arrays of KeyboardMainSccToCmdMappingsData.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "VTXXX", "ANSI"})
public class KeyboardMainSccToCmdMappingsESC implements Serializable {

	private static final long serialVersionUID = -2705287900942401480L;

	// Both arrays are empty by default, so a configuration without either key yields zero entries
	// rather than null.
	@JsonProperty("VTXXX")
    @SerializedName("VTXXX")
    public KeyboardMainSccToCmdMappingsData[] vtxxx  = new KeyboardMainSccToCmdMappingsData[0];
	@JsonProperty("ANSI")
    @SerializedName("ANSI")
    public KeyboardMainSccToCmdMappingsData[] ansi  = new KeyboardMainSccToCmdMappingsData[0];
	
}
