/*
 * Describes one host entry by tying together a label and the server, SSL, SSH, proxy and
 * auto-login objects from this package, each under its own JSON key.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Label", "Server", "SSL", "SSH", "Proxy", "AutoLogin"})
public class HostMain implements Serializable {
    private static final long serialVersionUID = -2063181017168472112L;

    @JsonProperty("Label")
    @SerializedName("Label")
    public String label;

    // Nested objects start null here and stay null when absent; the defaults inside HostSSL and
    // HostSSH apply only once their key is present.
    @JsonProperty("Server")
    @SerializedName("Server")
    public HostServer server;

    @JsonProperty("SSL")
    @SerializedName("SSL")
    public HostSSL ssl;

    @JsonProperty("SSH")
    @SerializedName("SSH")
    public HostSSH ssh;

    @JsonProperty("Proxy")
    @SerializedName("Proxy")
    public HostProxy proxy;

    @JsonProperty("AutoLogin")
    @SerializedName("AutoLogin")
    public HostAutoLogin autoLogin;

}
