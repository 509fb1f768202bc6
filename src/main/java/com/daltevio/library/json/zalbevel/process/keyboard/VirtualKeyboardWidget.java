/*
 * Holds the virtual-keyboard widget flags; KeyboardMain leaves its field null until the JSON
 * provides a VirtualKeyboardWidget object.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson emits VisibleByDefault before SlideUsingKeyboard as listed here, although the fields are
 * declared the other way round.
 */
@JsonPropertyOrder({ "On", "VisibleByDefault", "SlideUsingKeyboard" })
public class VirtualKeyboardWidget implements Serializable{

	private static final long serialVersionUID = -2563029638284922986L;

	@JsonProperty("On")
    @SerializedName("On")
    public boolean on  = false;
	@JsonProperty("SlideUsingKeyboard")
    @SerializedName("SlideUsingKeyboard")
    public Boolean slideUsingKeyboard  = Boolean.TRUE;
    @JsonProperty("VisibleByDefault")
    @SerializedName("VisibleByDefault")
    public boolean visibleByDefault  = false;

}
