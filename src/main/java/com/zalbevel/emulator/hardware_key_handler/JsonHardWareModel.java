/*
 * Gson-mapped description of one hardware model: identifying text, its filter entries and special
 * keys, and flags and values for key-up, meta-state and three-letter-key handling. Serializable
 * also allows Java serialization of the whole tree.
 */
package com.zalbevel.emulator.hardware_key_handler;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JsonHardWareModel implements Serializable {

    private static final long serialVersionUID = 3344492993478543912L;

    @SerializedName("description") public String description;
    @SerializedName("deviceType") public String deviceType;
    @SerializedName("filters") public List<JsonFilters> filters;
    @SerializedName("ignoreDoubleKeyUp") public boolean ignoreDoubleKeyUp;
    @SerializedName("maker") public String maker;
    @SerializedName("model") public String model;
    @SerializedName("specialKeys") public List<JsonSpecialKeys> specialKeys;
    /**
     * A JSON key starting with a digit cannot be a Java field name, so SerializedName maps these
     * three keys to spelled-out names.
     */
    @SerializedName("3LetterKeyBSFix") public boolean threeLetterKeyBSFix;
    @SerializedName("3LetterKeyDelay") public int threeLetterKeyDelay;
    @SerializedName("3LetterKeyDevices") public Integer[] threeLetterKeyDevices;
    @SerializedName("saveDownMetaState") public boolean saveDownMetaState;

}
