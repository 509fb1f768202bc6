/*
 * Holds serial-link settings for the profile's Serial entry, mapped to the same keys by Jackson
 * and Gson. No field has an initializer, so on a new instance the three flags are false, port and
 * timeout are 0, and baud, restartKey and onPortOpenQuery are null. Note that baud is text, not a
 * number.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"On",
        "Port",
        "Baud",
        "ReconnectOnWakeUp",
        "Timeout",
        "RestartKey",
        "OnPortOpenQuery",
        "OneShot"})
public class ScannerSerial implements Serializable {

    private static final long serialVersionUID = 2696247306393559700L;

    @JsonProperty("On")
    @SerializedName("On")
    public boolean on;

    @JsonProperty("Port")
    @SerializedName("Port")
    public int port;

    @JsonProperty("Baud")
    @SerializedName("Baud")
    public String baud;

    @JsonProperty("ReconnectOnWakeUp")
    @SerializedName("ReconnectOnWakeUp")
    public boolean reconnectOnWakeUp;

    @JsonProperty("Timeout")
    @SerializedName("Timeout")
    public int timeout;

    @JsonProperty("RestartKey")
    @SerializedName("RestartKey")
    public String restartKey;

    @JsonProperty("OnPortOpenQuery")
    @SerializedName("OnPortOpenQuery")
    public String onPortOpenQuery;

    @JsonProperty("OneShot")
    @SerializedName("OneShot")
    public boolean oneShot;

    @Override
    public final String toString() {
        // Only the on flag is printed; port and baud are not.
        return "on: " + this.on;
    }
}
