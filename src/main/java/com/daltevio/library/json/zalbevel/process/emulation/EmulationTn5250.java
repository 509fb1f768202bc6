/*
 * Holds the Tn5250 emulation settings: terminal type, device name, EBCDIC and DBCS code pages as
 * strings, and a nested group of advanced options.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"TerminalType", "DeviceName", "EBCDICCodePage", "DBCSCodePage", "Advanced"})
public class EmulationTn5250 implements Serializable {

    private static final long serialVersionUID = -7518306970987527885L;
    @JsonProperty("TerminalType")
    @SerializedName("TerminalType")
    public String terminalType;
    @JsonProperty("DeviceName")
    @SerializedName("DeviceName")
    public String deviceName;
    @JsonProperty("EBCDICCodePage")
    @SerializedName("EBCDICCodePage")
    public String ebcdicCodePage;
    @JsonProperty("DBCSCodePage")
    @SerializedName("DBCSCodePage")
    public String dbcsCodePage;
    @JsonProperty("Advanced")
    @SerializedName("Advanced")
    public EmulationTn5250Advanced advanced;

    // The code pages are kept as strings, so "297" and "0" are written to JSON in quotes rather
    // than as numbers; the device name starts empty.
    public EmulationTn5250() {
        terminalType = "5251-11";
        deviceName = "";
        ebcdicCodePage = "297";
        dbcsCodePage = "0";
        // Created here so the advanced options are never null on a default object.
        advanced = new EmulationTn5250Advanced();
    }
}
