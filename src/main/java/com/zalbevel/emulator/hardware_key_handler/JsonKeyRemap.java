/*
 * Gson-mapped rule, stored under a filter's "convert" key, for changing a key event. It holds
 * input and output meta-state text, optional key and scan codes, an internal command and a label.
 * The transient flags and repeat counter hold matching state at run time and are never serialized.
 */
package com.zalbevel.emulator.hardware_key_handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonKeyRemap implements Serializable {

    private static final long serialVersionUID = 3442821263521298412L;

    @SerializedName("inMetaState") public String inMetaState;
    @SerializedName("outMetaState") public String outMetaState;
    @SerializedName("convertWhenOutMetaStateIsBlank") public boolean convertWhenOutMetaStateIsBlank;

    /**
     * Boxed types, so a code left out of the JSON stays null and can be told apart from a real
     * code of 0.
     */
    @SerializedName("keyCode") public Integer keyCode;
    @SerializedName("scanCode") public Integer scanCode;

    @SerializedName("internalCommand") public String internalCommand;
    @SerializedName("label") public String label;

    public transient boolean hasInMetaState;
    public transient boolean hasOutMetaState;
    public transient boolean blankOutMetaState;

    public transient boolean matchesKeyCode;
    public transient boolean matchesScanCode;
    public transient boolean remapped;
    public transient boolean converting;
    public transient boolean repeating;
    public transient int repeatCount;

}
