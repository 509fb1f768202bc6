/*
 * Holds an on flag and a beep file name under the same keys for Jackson and Gson; with no
 * initializers, a new instance is off and beepFile is null.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "BeepFile"})
public class ScannerEmulatorBeep implements Serializable {

    private static final long serialVersionUID = -2816437535172937230L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    @JsonProperty("BeepFile")
    @SerializedName("BeepFile")
    public String beepFile;

    @Override
    public final String toString() {
        // Only the on flag is printed; beepFile is not.
        return "on: " + this.on;
    }

}
