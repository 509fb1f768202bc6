/*
 * Gson-mapped entry with from and to values and a code string; from and to read as 0 when their
 * keys are absent.
 */
package com.zalbevel.emulator.hardware_key_handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonSequence implements Serializable {

    private static final long serialVersionUID = -1832862727688442541L;

    @SerializedName("from") public int from;
    @SerializedName("to") public int to;
    @SerializedName("code") public String code;

}
