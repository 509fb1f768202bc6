/*
 * Keyboard section holding key assignments as strings, two boolean options, a GoToApp string array
 * and a nested KeyClick object, each bound to the JSON key in its annotations. The constructor
 * supplies every default, so JSON that is missing a key leaves that default in place. A new
 * instance writes every key with a non-null value.
 */
package com.daltevio.library.json.zalbevel.profile.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson output puts ControlNumIsFn and ShiftNumIsFn between FunctionKey and CharMapName, not
 * after CharMapDeviceType where those fields are declared.
 */
@JsonPropertyOrder({
        "PreviousKey",
        "NextKey",
        "CloseKey",
        "ControlKey",
        "ShiftKey",
        "AltKey",
        "FunctionKey",
        "ControlNumIsFn",
        "ShiftNumIsFn",
        "CharMapName",
        "CharMapDeviceType",
        "GoToApp",
        "KeyClick"
})
public class ProfileKeyboard implements Serializable
{
    private static final long serialVersionUID = -1885685707208547050L;

    @JsonProperty("PreviousKey")
    @SerializedName("PreviousKey")
    public String previousKey;

    @JsonProperty("NextKey")
    @SerializedName("NextKey")
    public String nextKey;

    @JsonProperty("CloseKey")
    @SerializedName("CloseKey")
    public String closeKey;

    @JsonProperty("ControlKey")
    @SerializedName("ControlKey")
    public String controlKey;

    @JsonProperty("ShiftKey")
    @SerializedName("ShiftKey")
    public String shiftKey;

    @JsonProperty("AltKey")
    @SerializedName("AltKey")
    public String altKey;

    @JsonProperty("FunctionKey")
    @SerializedName("FunctionKey")
    public String functionKey;

    @JsonProperty("CharMapName")
    @SerializedName("CharMapName")
    public String charMapName;

    @JsonProperty("CharMapDeviceType")
    @SerializedName("CharMapDeviceType")
    public String charMapDeviceType;

    @JsonProperty("ControlNumIsFn")
    @SerializedName("ControlNumIsFn")
    public boolean controlNumIsFn;

    @JsonProperty("ShiftNumIsFn")
    @SerializedName("ShiftNumIsFn")
    public boolean shiftNumIsFn;

    @JsonProperty("GoToApp")
    @SerializedName("GoToApp")
    public String[] goToApp;

    @JsonProperty("KeyClick")
    @SerializedName("KeyClick")
    public ProfileKeyboardKeyClick keyClick;

    public ProfileKeyboard()
    {
        // Key codes are kept as four-character strings exactly as listed; nothing here parses or
        // checks them.
        this.previousKey = "0879";
        this.nextKey = "087A";
        this.closeKey = "0878";
        this.controlKey = "2221";
        this.shiftKey = "2220";
        this.altKey = "2222";
        this.functionKey = "2223";
        this.charMapName = "";
        this.charMapDeviceType = "";
        this.controlNumIsFn = true;
        this.shiftNumIsFn = true;
        // An empty array rather than null, so GoToApp serializes as [] and code iterating it needs
        // no null check.
        this.goToApp = new String[]{};
        this.keyClick = new ProfileKeyboardKeyClick();
    }
}
