/*
 * Carries the two custom-keyboard widget flags that KeyboardMain holds; no instance exists there
 * unless the JSON supplies one.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "On", "SlideUsingKeyboard" })
public class CustomKeyboardWidget implements Serializable {

	private static final long serialVersionUID = 6021702567581155225L;

	@JsonProperty("On")
    @SerializedName("On")
    public boolean on  = false;
	// Boxed so that a JSON null is kept as null; if the key is absent, it stays TRUE.
	@JsonProperty("SlideUsingKeyboard")
    @SerializedName("SlideUsingKeyboard")
    public Boolean slideUsingKeyboard  = Boolean.TRUE;

}
