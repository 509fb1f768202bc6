/*
 * Holds the TnVT emulation settings: terminal type and name, whether the host sets the terminal
 * type, a translator type and page, local echo, block mode, hiding SSH messages, and a nested
 * group of advanced options.
 */
package com.daltevio.library.json.zalbevel.process.emulation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({"TerminalType", "TerminalName", "TerminalTypeByHost", "TranslatorType", "TranslatorPage", "LocalEcho", "BlockMode", "HideSSHMessages", "Advanced"})
public class EmulationTnVT implements Serializable {

    private static final long serialVersionUID = 8468221873096031964L;
    @JsonProperty("TerminalType")
    @SerializedName("TerminalType")
    public String terminalType;
    @JsonProperty("TerminalName")
    @SerializedName("TerminalName")
    public String terminalName;
    @JsonProperty("TerminalTypeByHost")
    @SerializedName("TerminalTypeByHost")
    public boolean terminalTypeByHost;
    @JsonProperty("TranslatorType")
    @SerializedName("TranslatorType")
    public String translatorType;
    @JsonProperty("TranslatorPage")
    @SerializedName("TranslatorPage")
    public String translatorPage;
    @JsonProperty("LocalEcho")
    @SerializedName("LocalEcho")
    public boolean localEcho;
    @JsonProperty("BlockMode")
    @SerializedName("BlockMode")
    public boolean blockMode;
    @JsonProperty("HideSSHMessages")
    @SerializedName("HideSSHMessages")
    public boolean hideSSHMessages;
    @JsonProperty("Advanced")
    @SerializedName("Advanced")
    public EmulationTnVTAdvanced advanced;

    public EmulationTnVT() {
        terminalType = "VT220";
        terminalName = "";
        terminalTypeByHost = false;
        // The translator type is stored as a free string such as PC_LIKE rather than an enum, so
        // any text parses and nothing here checks it; the page is also a quoted string.
        translatorType = "PC_LIKE";
        translatorPage = "852";
        localEcho = false;
        blockMode = false;
        // Among the switches, only hiding SSH messages starts true; terminalTypeByHost, local echo
        // and block mode start false.
        hideSSHMessages = true;
        advanced = new EmulationTnVTAdvanced();
    }
}
