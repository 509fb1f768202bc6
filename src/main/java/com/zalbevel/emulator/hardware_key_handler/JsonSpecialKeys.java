/*
 * Gson-mapped special key with one scan code, arrays of scan and key codes, a device id, label,
 * mode and nested icon settings. pressCount is transient, so it is neither read from JSON nor
 * serialized, and it starts at 1.
 */
package com.zalbevel.emulator.hardware_key_handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonSpecialKeys implements Serializable {

    private static final long serialVersionUID = 8918174224040258080L;

    @SerializedName("scanCode") public int scanCode;
    @SerializedName("scanCodes") public Integer[] scanCodes;
    @SerializedName("keyCodes") public Integer[] keyCodes;
    @SerializedName("deviceId") public int deviceId;
    @SerializedName("label") public String label;
    @SerializedName("mode") public String mode;

    @SerializedName("icon") public JsonIcon icon;

    public transient int pressCount = 1;

}
