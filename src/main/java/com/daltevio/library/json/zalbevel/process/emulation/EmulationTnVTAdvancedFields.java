/*
 * Holds the TnVT field settings: an on switch, a field character and a field attribute as
 * integers, and three strings under the keys OnEnterIfNoFields, OnEnterIfMiddle and OnEnterIfLast.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "FieldCharacter", "FieldAttribute", "OnEnterIfNoFields", "OnEnterIfMiddle", "OnEnterIfLast"})
public class EmulationTnVTAdvancedFields implements Serializable {

    private static final long serialVersionUID = 8832210759551894398L;
    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;
    @JsonProperty("FieldCharacter")
    @SerializedName("FieldCharacter")
    public int fieldCharacter;
    @JsonProperty("FieldAttribute")
    @SerializedName("FieldAttribute")
    public int fieldAttribute;
    @JsonProperty("OnEnterIfNoFields")
    @SerializedName("OnEnterIfNoFields")
    public String onEnterIfNoFields;
    @JsonProperty("OnEnterIfMiddle")
    @SerializedName("OnEnterIfMiddle")
    public String onEnterIfMiddle;
    @JsonProperty("OnEnterIfLast")
    @SerializedName("OnEnterIfLast")
    public String onEnterIfLast;

    // Every value starts false, zero or empty, so a default object serializes with no null values
    // and with the on switch false.
    public EmulationTnVTAdvancedFields() {
        on = false;
        fieldCharacter = 0;
        fieldAttribute = 0;
        onEnterIfNoFields = "";
        onEnterIfMiddle = "";
        onEnterIfLast = "";
    }
}
