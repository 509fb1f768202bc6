/*
 * Groups the SDK feedback for one scanner beep entry into beep, LED and vibrate settings, each a
 * separate Serializable type whose defaults come from its own constructor.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"Beep", "Led", "Vibrate"})
public class EmulationCommonScannerBeepSDK implements Serializable {

    private static final long serialVersionUID = 3436819218290632035L;

    @JsonProperty("Beep")
    @SerializedName("Beep")
    public EmulationCommonScannerBeepsSDKBeep beep;
    @JsonProperty("Led")
    @SerializedName("Led")
    public EmulationCommonScannerBeepsSDKLed led;
    @JsonProperty("Vibrate")
    @SerializedName("Vibrate")
    public EmulationCommonScannerBeepsSDKVibrate vibrate;

    // All three parts are built eagerly, so code reading sdk.beep, sdk.led or sdk.vibrate on a
    // default object gets an instance rather than null.
    public EmulationCommonScannerBeepSDK() {
        beep = new EmulationCommonScannerBeepsSDKBeep();
        led = new EmulationCommonScannerBeepsSDKLed();
        vibrate = new EmulationCommonScannerBeepsSDKVibrate();
    }
}
