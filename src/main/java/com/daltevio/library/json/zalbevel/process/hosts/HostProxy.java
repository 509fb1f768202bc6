/*
 * Holds the proxy settings of one host: an On flag, host and port, login credentials, and retry
 * behaviour (AutoRetry, BeepOnRetry, RetryBeepFile, RetryTimeout), each under a capitalised JSON
 * key.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "Host", "Port", "Login", "Password", "AutoRetry", "BeepOnRetry", "RetryBeepFile", "RetryTimeout"})
public class HostProxy implements Serializable {
    // Changing this id makes earlier Java-serialized instances unreadable.
    private static final long serialVersionUID = 5108362465471646024L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    @JsonProperty("Host")
    @SerializedName("Host")
    public String host;

    // With no initializers, port and retryTimeout read as 0 and the flags as false when their keys
    // are absent, while strings stay null.
    @JsonProperty("Port")
    @SerializedName("Port")
    public int port;

    @JsonProperty("Login")
    @SerializedName("Login")
    public String login;

    @JsonProperty("Password")
    @SerializedName("Password")
    public String password;

    @JsonProperty("AutoRetry")
    @SerializedName("AutoRetry")
    public boolean autoRetry;

    @JsonProperty("BeepOnRetry")
    @SerializedName("BeepOnRetry")
    public boolean beepOnRetry;

    @JsonProperty("RetryBeepFile")
    @SerializedName("RetryBeepFile")
    public String retryBeepFile;

    @JsonProperty("RetryTimeout")
    @SerializedName("RetryTimeout")
    public int retryTimeout;

}
