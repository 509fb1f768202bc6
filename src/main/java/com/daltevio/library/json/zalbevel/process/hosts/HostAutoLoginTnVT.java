/*
 * Holds the TnVT auto-login script: an array of wait-for and send pairs under WaitAndSend, and an
 * int Timeout.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"WaitAndSend", "Timeout"})
public class HostAutoLoginTnVT implements Serializable {
    private static final long serialVersionUID = -1679328377984291139L;

    @JsonProperty("WaitAndSend")
    @SerializedName("WaitAndSend")
    public HostAutoLoginTnVTWaitSend[] waitAndSend;

    // Stays 0 when the key is absent, since it has no initializer; the array likewise stays null.
    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout;

}
