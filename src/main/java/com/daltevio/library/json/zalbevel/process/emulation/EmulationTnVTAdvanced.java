/*
 * Holds the advanced TnVT display and input options: attribute mapping switches and a bold colour,
 * two delays, accelerator strings, forced case, tab stop, 8-bit switches, an answerback string and
 * a nested group of field settings.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"BlinkToReverse", "BoldToReverse", "BoldToColor", "DisplayDelay", "ANSIDelay", "VtAccelerators", "ForcedCase", "TabStop", "Bits8Mode", "Ignore8BCtrl", "AnswerBack", "Fields"})
public class EmulationTnVTAdvanced implements Serializable {

    private static final long serialVersionUID = -2662517822496970907L;
    @JsonProperty("BlinkToReverse")
    @SerializedName("BlinkToReverse")
    public boolean blinkToReverse;
    @JsonProperty("BoldToReverse")
    @SerializedName("BoldToReverse")
    public boolean boldToReverse;
    @JsonProperty("BoldToColor")
    @SerializedName("BoldToColor")
    public String boldToColor;
    @JsonProperty("DisplayDelay")
    @SerializedName("DisplayDelay")
    public int displayDelay;
    @JsonProperty("ANSIDelay")
    @SerializedName("ANSIDelay")
    public int ansiDelay;
    @JsonProperty("VtAccelerators")
    @SerializedName("VtAccelerators")
    public String[] vtAccelerators;
    @JsonProperty("ForcedCase")
    @SerializedName("ForcedCase")
    public String forcedCase;
    @JsonProperty("TabStop")
    @SerializedName("TabStop")
    public int tabStop;
    @JsonProperty("Bits8Mode")
    @SerializedName("Bits8Mode")
    public boolean bits8Mode;
    @JsonProperty("Ignore8BCtrl")
    @SerializedName("Ignore8BCtrl")
    public boolean ignore8BCtrl;
    @JsonProperty("AnswerBack")
    @SerializedName("AnswerBack")
    public String answerBack;
    @JsonProperty("Fields")
    @SerializedName("Fields")
    public EmulationTnVTAdvancedFields fields;


    public EmulationTnVTAdvanced() {

        blinkToReverse = false;
        boldToReverse = false;
        boldToColor = "";
        // Display delay defaults to 200, ANSI delay starts at 0, and tab stop defaults to 8.
        displayDelay = 200;
        ansiDelay = 0;
        // An empty array rather than null, so Jackson and Gson write [] when no accelerators are
        // set.
        vtAccelerators = new String[0];
        // Forced case is a free string whose default is NONE; nothing here restricts which values
        // it may take.
        forcedCase = "NONE";
        tabStop = 8;
        bits8Mode = false;
        ignore8BCtrl = true;
        // The answerback default is the literal text [IP], stored as given with no substitution in
        // this class.
        answerBack = "[IP]";
        fields = new EmulationTnVTAdvancedFields();
    }
}
