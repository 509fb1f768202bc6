/*
 * Holds the advanced Tn5250 options: one error reset time, two layer numbers for the automatic
 * numeric and alpha modes, and a set of boolean switches for cursor, field checking, format table
 * and popup behaviour. It contains no logic. Each value is read and written unchanged under the
 * key in its annotations, and the constructor supplies the value kept for any key missing from
 * parsed JSON.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This list fixes Jackson's output order and matches the field declaration order below. Jackson
 * writes any field left out of the list after the listed ones, and Gson does not read this
 * annotation.
 */
@JsonPropertyOrder({"ErrorResetTime", "ErrorMsgLine", "FocusFieldOnClick", "FreeCursor", "AutoNumMode", "AutoNumLayer", "AutoAlphaMode", "AutoAlphaLayer", "ColumnToReverse", "CheckMandatoryFieldsModified", "CheckMandatoryFieldsFilled", "CheckFER", "SaveFormatTable", "ClearFieldOnFieldExit", "CheckFnKeys", "IgnorePopups"})
public class EmulationTn5250Advanced implements Serializable {

    private static final long serialVersionUID = -5291729706754743687L;
    @JsonProperty("ErrorResetTime")
    @SerializedName("ErrorResetTime")
    public int errorResetTime;
    @JsonProperty("ErrorMsgLine")
    @SerializedName("ErrorMsgLine")
    public boolean errorMsgLine;
    @JsonProperty("FocusFieldOnClick")
    @SerializedName("FocusFieldOnClick")
    public boolean focusFieldOnClick;
    @JsonProperty("FreeCursor")
    @SerializedName("FreeCursor")
    public boolean freeCursor;
    @JsonProperty("AutoNumMode")
    @SerializedName("AutoNumMode")
    public boolean autoNumMode;
    @JsonProperty("AutoNumLayer")
    @SerializedName("AutoNumLayer")
    public int autoNumLayer;
    @JsonProperty("AutoAlphaMode")
    @SerializedName("AutoAlphaMode")
    public boolean autoAlphaMode;
    @JsonProperty("AutoAlphaLayer")
    @SerializedName("AutoAlphaLayer")
    public int autoAlphaLayer;
    @JsonProperty("ColumnToReverse")
    @SerializedName("ColumnToReverse")
    public boolean columnToReverse;
    @JsonProperty("CheckMandatoryFieldsModified")
    @SerializedName("CheckMandatoryFieldsModified")
    public boolean checkMandatoryFieldsModified;
    @JsonProperty("CheckMandatoryFieldsFilled")
    @SerializedName("CheckMandatoryFieldsFilled")
    public boolean checkMandatoryFieldsFilled;
    @JsonProperty("CheckFER")
    @SerializedName("CheckFER")
    public boolean checkFER;
    @JsonProperty("SaveFormatTable")
    @SerializedName("SaveFormatTable")
    public boolean saveFormatTable;
    @JsonProperty("ClearFieldOnFieldExit")
    @SerializedName("ClearFieldOnFieldExit")
    public boolean clearFieldOnFieldExit;
    @JsonProperty("CheckFnKeys")
    @SerializedName("CheckFnKeys")
    public boolean checkFnKeys;
    @JsonProperty("IgnorePopups")
    @SerializedName("IgnorePopups")
    public boolean ignorePopups;

    public EmulationTn5250Advanced() {
        errorResetTime = 20;
        errorMsgLine = false;
        focusFieldOnClick = true;
        freeCursor = false;
        autoNumMode = true;
        // Numeric mode defaults to layer 1 and alpha mode to layer 3, and both modes start on;
        // free cursor, the error message line and ignoring popups start off.
        autoNumLayer = 1;
        autoAlphaMode = true;
        autoAlphaLayer = 3;
        // Each switch from columnToReverse through checkFnKeys starts true.
        columnToReverse = true;
        checkMandatoryFieldsModified = true;
        checkMandatoryFieldsFilled = true;
        checkFER = true;
        saveFormatTable = true;
        clearFieldOnFieldExit = true;
        checkFnKeys = true;
        ignorePopups = false;
    }
}
