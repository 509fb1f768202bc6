/*
 * Holds the Type part of a BcEdit rule. It has a flag, read from the Do key into the field on, and
 * a Bc string that stays null when absent.
 */
package com.daltevio.library.json.zalbevel.process.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Do", "Bc"})
public class ScannerBcEditType implements Serializable {
    private static final long serialVersionUID = -6050654874834496208L;

    @JsonProperty("Do")
    @SerializedName("Do")
    public boolean on;

    @JsonProperty("Bc")
    @SerializedName("Bc")
    public String bc;
}
