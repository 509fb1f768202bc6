/*
 * Holds the Tn5250 auto-login values Login, Password, Program, Menu and Library as plain strings
 * under matching JSON keys, with Jackson writing them in that order.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Login", "Password", "Program", "Menu", "Library"})
public class HostAutoLoginTn5250 implements Serializable {
    private static final long serialVersionUID = 7780656491126173681L;

    // None of the five strings has an initializer, so any key missing from the input leaves its
    // field null.
    @JsonProperty("Login")
    @SerializedName("Login")
    public String login;

    @JsonProperty("Password")
    @SerializedName("Password")
    public String password;

    @JsonProperty("Program")
    @SerializedName("Program")
    public String program;

    @JsonProperty("Menu")
    @SerializedName("Menu")
    public String menu;

    @JsonProperty("Library")
    @SerializedName("Library")
    public String library;

}
