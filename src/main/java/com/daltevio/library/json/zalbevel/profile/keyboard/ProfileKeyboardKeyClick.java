/*
 * Key click feedback settings: by default vibration is on with a duration of 200, sound is off,
 * and there is no sound file.
 */
package com.daltevio.library.json.zalbevel.profile.keyboard;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "Vibrate",
        "VibrateDuration",
        "Sound",
        "SoundFile"
})
public class ProfileKeyboardKeyClick implements Serializable
{
    private static final long serialVersionUID = -8283763018941135068L;

    @JsonProperty("Vibrate")
    @SerializedName("Vibrate")
    public boolean vibrate;

    @JsonProperty("VibrateDuration")
    @SerializedName("VibrateDuration")
    public int vibrateDuration;

    @JsonProperty("Sound")
    @SerializedName("Sound")
    public boolean sound;

    @JsonProperty("SoundFile")
    @SerializedName("SoundFile")
    public String soundFile;

    public ProfileKeyboardKeyClick()
    {
        this.vibrate = true;
        this.vibrateDuration = 200;
        this.sound = false;
        // Null, unlike the empty-string defaults elsewhere. Jackson writes "SoundFile": null by
        // default, while Gson omits the key unless it is configured to serialize nulls.
        this.soundFile = null;
    }
}
