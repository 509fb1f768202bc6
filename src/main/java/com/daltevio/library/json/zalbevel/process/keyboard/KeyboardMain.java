/*
 * Root of the keyboard configuration: Jackson or Gson builds it from JSON, filling nested objects
 * and arrays of the other types here. Java serialization can persist the whole tree, since every
 * nested type is Serializable. Defaults come from field initialisers, which run in the no-argument
 * constructor before the parser overwrites any key it finds.
 */
package com.daltevio.library.json.zalbevel.process.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "LockKbdKey", "LockKbdDo", "KbdIconClick", "VirtualKeyboard", "CustomKeyboard", "VirtualKeyboardWidget", "CustomKeyboardWidget", "SccToSccMappings", "SccToCmdMappings", "EscapeSequences" })
public class KeyboardMain implements Serializable {

	private static final long serialVersionUID = -3947111497493746139L;

	@JsonProperty("LockKbdKey")
    @SerializedName("LockKbdKey")
    public String lockKbdKey  = "0000";
	@JsonProperty("LockKbdDo")
    @SerializedName("LockKbdDo")
    public boolean lockKbdDo  = false;
	@JsonProperty("KbdIconClick")
    @SerializedName("KbdIconClick")
    public String kbdIconClick  = "VIRTUAL_KEYBOARD";
	@JsonProperty("VirtualKeyboard")
    @SerializedName("VirtualKeyboard")
    public VirtualKeyboard virtualKeyboard  = new VirtualKeyboard();
    @JsonProperty("CustomKeyboard")
    @SerializedName("CustomKeyboard")
    public CustomKeyboard customKeyboard  = new CustomKeyboard();
    // Unlike virtualKeyboard and customKeyboard, both widget fields start null, so readers must
    // check them before use.
    @JsonProperty("VirtualKeyboardWidget")
    @SerializedName("VirtualKeyboardWidget")
    public VirtualKeyboardWidget virtualKeyboardWidget;
    @JsonProperty("CustomKeyboardWidget")
    @SerializedName("CustomKeyboardWidget")
    public CustomKeyboardWidget customKeyboardWidget;
    @JsonProperty("SccToSccMappings")
    @SerializedName("SccToSccMappings")
    public KeyboardMainSccToSccMappings[] sccToSccMappings  = new KeyboardMainSccToSccMappings[0];
    @JsonProperty("SccToCmdMappings")
    @SerializedName("SccToCmdMappings")
    public KeyboardMainSccToCmdMappings sccToCmdMappings  = new KeyboardMainSccToCmdMappings();
    // The key EscapeSequences maps to the ESC-suffixed class, which holds arrays of label, command
    // and data entries.
    @JsonProperty("EscapeSequences")
    @SerializedName("EscapeSequences")
    public KeyboardMainSccToCmdMappingsESC escapeSequences  = new KeyboardMainSccToCmdMappingsESC();
	
}
