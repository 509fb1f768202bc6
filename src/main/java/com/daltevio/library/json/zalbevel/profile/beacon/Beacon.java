/*
 * Beacon section: an On switch and a package name string, under the JSON keys On and Package.
 */
package com.daltevio.library.json.zalbevel.profile.beacon;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({
        "On",
        "Package"
})
public class Beacon implements Serializable
{
    private static final long serialVersionUID = -8315422515668195878L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    @JsonProperty("Package")
    @SerializedName("Package")
    public String packageName;

    public Beacon()
    {
        this.on = false;
        // Starting as an empty string rather than null means Package is always written, including
        // by Gson, which omits null fields by default.
        this.packageName = "";
    }
}
