/*
 * Groups the auto-login settings of one host: an On flag and three nested credential objects, one
 * per connection kind (Tn5250, TnVT, SshVT), each mapped under its own JSON key.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On", "Tn5250", "TnVT", "SshVT"})
public class HostAutoLogin implements Serializable {
    private static final long serialVersionUID = -2845294375696173926L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    // Like TnVT and SshVT below, this stays null when its key is absent, since none of the three
    // has an initializer.
    @JsonProperty("Tn5250")
    @SerializedName("Tn5250")
    public HostAutoLoginTn5250 tn5250;

    @JsonProperty("TnVT")
    @SerializedName("TnVT")
    public HostAutoLoginTnVT tnVT;

    @JsonProperty("SshVT")
    @SerializedName("SshVT")
    public HostAutoLoginSshVT sshVT;

}
