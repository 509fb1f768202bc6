/*
 * Holds the custom-keyboard settings as a plain bean that Jackson and Gson both map from the same
 * capitalised JSON keys; field initialisers supply the values kept when a key is absent.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Only Jackson reads this order when writing; Gson ignores it.
 */
@JsonPropertyOrder({ "On", "Fixed", "KeepOpen", "Size", "SlideUsingScreen", "SlideUsingKeyboard", "CustomKeys" })
public class CustomKeyboard implements Serializable {
	
	private static final long serialVersionUID = -7883985514642312150L;
	
	@JsonProperty("On")
    @SerializedName("On")
    public boolean on  = false;
	@JsonProperty("Fixed")
    @SerializedName("Fixed")
    public boolean fixed;
	// This is a boxed Boolean, unlike the primitive flags, so an explicit JSON null is stored as
	// null and unboxing it would throw.
	@JsonProperty("SlideUsingScreen")
    @SerializedName("SlideUsingScreen")
    public Boolean slideUsingScreen  = Boolean.TRUE;
    @JsonProperty("SlideUsingKeyboard")
    @SerializedName("SlideUsingKeyboard")
    public Boolean slideUsingKeyboard  = Boolean.TRUE;
    @JsonProperty("Size")
    @SerializedName("Size")
    public int size  = 15;
    @JsonProperty("KeepOpen")
    @SerializedName("KeepOpen")
    public boolean keepOpen  = false;
    @JsonProperty("CustomKeys")
    @SerializedName("CustomKeys")
    public CustomKeyboardCustomKeys[] customKeys  = new CustomKeyboardCustomKeys[0];

}
