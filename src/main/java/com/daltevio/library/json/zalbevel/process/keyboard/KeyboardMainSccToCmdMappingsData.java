/*
 * One element of the VTXXX or ANSI arrays in KeyboardMainSccToCmdMappingsESC, binding a label and
 * an internal command to a data string.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes Label, InternalCommand, Data in that order; Gson disregards this annotation.
 */
@JsonPropertyOrder({ "Label", "InternalCommand", "Data" })
public class KeyboardMainSccToCmdMappingsData implements Serializable {

	private static final long serialVersionUID = -1999248274531143589L;

	@JsonProperty("Label")
    @SerializedName("Label")
    public String label;
	@JsonProperty("InternalCommand")
    @SerializedName("InternalCommand")
    public String internalCommand;
	@JsonProperty("Data")
    @SerializedName("Data")
    public String data;
	
}
