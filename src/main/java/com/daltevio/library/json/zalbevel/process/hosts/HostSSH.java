/*
 * Holds the SSH settings of one host, mapped to capitalised JSON keys, and gives each field a
 * starting value, so an absent key on read keeps that default rather than null.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes the twelve keys in this listed order; Gson ignores this annotation.
 */
@JsonPropertyOrder({"On", "SSHLogs", "Username", "Password", "PrivateKey",
        "StrictHostKeyChecking", "PreferredAuthentications",
        "PubkeyAcceptedAlgorithms", "ServerHostKey", "Ciphers",
        "KexAlgorithms", "Timeout"})
public class HostSSH implements Serializable {
    private static final long serialVersionUID = -8014282595091357737L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on = false;

    @JsonProperty("SSHLogs")
    @SerializedName("SSHLogs")
    public boolean sshLogs = false;

    // Username, Password and PrivateKey start as empty strings, not null.
    @JsonProperty("Username")
    @SerializedName("Username")
    public String username = "";

    @JsonProperty("Password")
    @SerializedName("Password")
    public String password = "";

    @JsonProperty("PrivateKey")
    @SerializedName("PrivateKey")
    public String privateKey = "";

    // Starts as yes, and PreferredAuthentications below starts as publickey; the four strings that
    // follow them start empty.
    @JsonProperty("StrictHostKeyChecking")
    @SerializedName("StrictHostKeyChecking")
    public String strictHostKeyChecking = "yes";

    @JsonProperty("PreferredAuthentications")
    @SerializedName("PreferredAuthentications")
    public String preferredAuthentications = "publickey";

    @JsonProperty("PubkeyAcceptedAlgorithms")
    @SerializedName("PubkeyAcceptedAlgorithms")
    public String pubkeyAcceptedAlgorithms = "";

    @JsonProperty("ServerHostKey")
    @SerializedName("ServerHostKey")
    public String serverHostKey = "";

    @JsonProperty("Ciphers")
    @SerializedName("Ciphers")
    public String ciphers = "";

    @JsonProperty("KexAlgorithms")
    @SerializedName("KexAlgorithms")
    public String kexAlgorithms = "";

    // Starts at 10000, the same default as the Timeout in HostSSL.
    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout = 10000;

}
