/*
 * Carries OverwriteProfile and NoScannerDelay under the same keys for Jackson and Gson; a new
 * instance starts at false and 3500, and these values stay when the input lacks the keys.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"OverwriteProfile", "NoScannerDelay"})
public class ScannerDWOptions implements Serializable {

    private static final long serialVersionUID = -4895946995946684761L;

    @JsonProperty("OverwriteProfile")
    @SerializedName("OverwriteProfile")
    public boolean overwriteProfile = false;

    @JsonProperty("NoScannerDelay")
    @SerializedName("NoScannerDelay")
    public int noScannerDelay = 3500;

}
