/*
 * Maps one Received string to the strings listed under Sents, as one element of the
 * sccToSccMappings array in KeyboardMain.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "Received", "Sents" })
public class KeyboardMainSccToSccMappings implements Serializable {

	private static final long serialVersionUID = 7015386683187727844L;

	@JsonProperty("Received")
    @SerializedName("Received")
    public String received;
	// No default array here, so sents is null when Sents is absent.
	@JsonProperty("Sents")
    @SerializedName("Sents")
    public String[] sents;
	
}
