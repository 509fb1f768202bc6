/*
 * Holds a user name and password as the SshVT part of a host's auto-login, mapped to the JSON keys
 * User and Password; both stay null when absent.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"User", "Password"})
public class HostAutoLoginSshVT implements Serializable {
    private static final long serialVersionUID = 4018248547613666394L;

    @JsonProperty("User")
    @SerializedName("User")
    public String user;

    @JsonProperty("Password")
    @SerializedName("Password")
    public String password;

}
