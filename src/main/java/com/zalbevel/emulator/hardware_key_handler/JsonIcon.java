/*
 * Gson-mapped icon settings for a special key, kept next to runtime state for that icon. Only the
 * SerializedName fields are read from or written to JSON. Gson and Java serialization both skip
 * the transient fields, so those hold only in-memory values such as the views and state flags.
 */
package com.zalbevel.emulator.hardware_key_handler;

import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JsonIcon implements Serializable {

    private static final long serialVersionUID = -1922919914400745484L;

    @SerializedName("color") public String color;
    @SerializedName("display") public String display;
    @SerializedName("on") public boolean on;
    @SerializedName("toggleMode") public boolean toggleMode;
    @SerializedName("toggleModeDouble") public boolean toggleModeDouble;
    @SerializedName("onWhenKeyCodeMap") public int[] onWhenKeyCodeMap;
    @SerializedName("onWhenScanCodeMap") public int[] onWhenScanCodeMap;
    @SerializedName("toggleIgnoreScanCodeMap") public int[] toggleIgnoreScanCodeMap;
    @SerializedName("onWhenSequenceMap") public JsonSequence[] onWhenSequenceMap;

    /**
     * Transient starting values apply only to objects built by the constructor. After Java
     * deserialization these fields are null, false or 0, because that process does not run the
     * constructor of a Serializable class.
     */
    public transient ImageView imageView = null;
    public transient ImageView secondaryImageView = null;
    public transient String label = "N/A";

    /**
     * selectedIndex starts at -1, while pressCount and stateIndex start at 1, not 0.
     */
    public transient int selectedIndex = -1;
    public transient Integer[] keyCodes = new Integer[0];
    public transient Integer[] scanCodes = new Integer[0];
    public transient int pressCount = 1;

    public transient boolean active = false;
    public transient boolean latched = false;
    public transient boolean pending = false;
    public transient boolean toggled = false;
    public transient boolean locked = false;
    public transient boolean visible = false;
    public transient int stateIndex = 1;
    public transient boolean held = false;

    /**
     * Prints the label and the on flag; an icon that was never labelled prints "N/A: false" or
     * "N/A: true".
     */
    @Override
    public final String toString() {
        return label + ": " + on;
    }

}
