/*
 * Groups label, scan-code and command entries into two arrays, keyed Tn5250 and TnVT in JSON.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Tn5250", "TnVT" })
public class KeyboardMainSccToCmdMappings implements Serializable {

	private static final long serialVersionUID = -5615018509606556031L;

	// Both arrays start empty, not null, so iteration needs no null check unless the JSON gives an
	// explicit null.
	@JsonProperty("Tn5250")
    @SerializedName("Tn5250")
    public KeyboardMainSccToCmdMappingsCmd[] tn5250  = new KeyboardMainSccToCmdMappingsCmd[0];
	@JsonProperty("TnVT")
    @SerializedName("TnVT")
    public KeyboardMainSccToCmdMappingsCmd[] tnVT  = new KeyboardMainSccToCmdMappingsCmd[0];
	
}
