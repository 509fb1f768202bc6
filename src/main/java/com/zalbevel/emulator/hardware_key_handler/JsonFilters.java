/*
 * Gson-mapped filter entry of a hardware model. Keys missing from the JSON keep the starting
 * values set here, so deviceId starts as the string "-1" and android2Unicode as true.
 * blockSequenceMap has no starting value and stays null unless the JSON gives one.
 */
package com.zalbevel.emulator.hardware_key_handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonFilters implements Serializable {

    private static final long serialVersionUID = -2358805591262461773L;

    @SerializedName("deviceId") public String deviceId = "-1";
    @SerializedName("blockKeyCodeMap") public int[] blockKeyCodeMap = new int[0];
    @SerializedName("doubleShiftUP") public JsonDoubleShiftUP doubleShiftUP = null;
    @SerializedName("blockSequenceMap") public JsonSequence[] blockSequenceMap;
    @SerializedName("android2Unicode") public boolean android2Unicode = true;
    @SerializedName("blockScanCodeMap") public int[] blockScanCodeMap = null;
    /**
     * The Java name differs from the JSON key "convert".
     */
    @SerializedName("convert") public JsonKeyRemap[] remaps = null;

}
