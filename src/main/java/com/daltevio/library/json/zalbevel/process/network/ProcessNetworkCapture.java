/*
 * Holds the capture settings found under the network section's Capture key, with each field mapped
 * to the same JSON name for Jackson and Gson. Frames and Screens have no initializer, so they read
 * as false when absent. ToggleKey, File and SizeLimit keep the shown defaults whenever the input
 * omits them.
 */
package com.daltevio.library.json.zalbevel.process.network;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Frames", "Screens", "ToggleKey", "File", "SizeLimit"})
public class ProcessNetworkCapture implements Serializable {

    private static final long serialVersionUID = -1471596216631052873L;

    @JsonProperty("Frames")
    @SerializedName("Frames")
    public boolean frames;

    @JsonProperty("Screens")
    @SerializedName("Screens")
    public boolean screens;

    @JsonProperty("ToggleKey")
    @SerializedName("ToggleKey")
    public String toggleKey = "0000";

    @JsonProperty("File")
    @SerializedName("File")
    public String file = "$/ZalbeVelTrace.tnst";

    @JsonProperty("SizeLimit")
    @SerializedName("SizeLimit")
    public int sizeLimit = 1024;
}
