/*
 * Holds one step of the TnVT auto-login script as two strings, the text to wait for and the text
 * to send, under the JSON keys WaitFor and Send.
 */
package com.daltevio.library.json.zalbevel.process.hosts;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"WaitFor", "Send"})
public class HostAutoLoginTnVTWaitSend implements Serializable {
    private static final long serialVersionUID = -6875942862940863427L;

    @JsonProperty("WaitFor")
    @SerializedName("WaitFor")
    public String waitFor;

    @JsonProperty("Send")
    @SerializedName("Send")
    public String send;

}
