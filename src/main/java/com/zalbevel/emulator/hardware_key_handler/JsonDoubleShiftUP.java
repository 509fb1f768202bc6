/*
 * Gson-mapped holder for the "doubleShiftUP" part of a filter entry, carrying only its array of
 * sequences.
 */
package com.zalbevel.emulator.hardware_key_handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonDoubleShiftUP implements Serializable {

    private static final long serialVersionUID = 5742398619149583876L;

    @SerializedName("sequences") public JsonSequence[] sequences;

}
