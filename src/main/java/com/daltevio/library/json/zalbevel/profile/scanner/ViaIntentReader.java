/*
 * Describes one reader in ViaIntent's Readers array: a name, a description, an on flag and an
 * optional category, mapped to the same keys by Jackson and Gson. Jackson writes Name first and
 * Category last, whatever the field order.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Name", "Description", "On", "HasCategory", "Category"})
public class ViaIntentReader implements Serializable {

    private static final long serialVersionUID = -3803893883292920446L;

    // Starts false, while category starts as empty text.
    @JsonProperty("HasCategory")
    @SerializedName("HasCategory")
    public boolean hasCategory;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on = false;

    @JsonProperty("Name")
    @SerializedName("Name")
    public String name = "";

    @JsonProperty("Category")
    @SerializedName("Category")
    public String category = "";

    @JsonProperty("Description")
    @SerializedName("Description")
    public String description = "";

}
