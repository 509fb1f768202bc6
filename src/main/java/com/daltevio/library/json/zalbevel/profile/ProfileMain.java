/*
 * Root of a profile tree that Jackson and Gson map to and from JSON, each public field bound to
 * one top-level key named in its annotations. Each of the eleven sections is a nested object from
 * the profile packages, so a whole profile serializes as one JSON object with eleven members. The
 * no-argument constructor fills every section with a fresh default object. As a result, JSON that
 * lacks a section still leaves that section set to a default object rather than null, and a newly
 * built profile writes out all eleven sections.
 */
package com.daltevio.library.json.zalbevel.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;
import com.daltevio.library.json.zalbevel.profile.beacon.Beacon;
import com.daltevio.library.json.zalbevel.profile.bluetooth.ProfileBluetooth;
import com.daltevio.library.json.zalbevel.profile.keyboard.ProfileKeyboard;
import com.daltevio.library.json.zalbevel.profile.printer.PrinterMain;
import com.daltevio.library.json.zalbevel.profile.scanner.ProfileDisplay;
import com.daltevio.library.json.zalbevel.profile.scanner.ProfileGeneral;
import com.daltevio.library.json.zalbevel.profile.scanner.ScannerMain;

import java.io.Serializable;

/**
 * Jackson writes the sections in this listed order rather than in field declaration order, so
 * Display, declared first, comes out after General; Gson does not read this annotation.
 */
@JsonPropertyOrder({
        "General",
        "Display",
        "Keyboard",
        "Bluetooth",
        "WeighingDevice",
        "PickToLight",
        "TelnetDataConnector",
        "Beacon",
        "RTVServer",
        "Printer",
        "Scanner"
})
public class ProfileMain implements Serializable
{
    // Fixed so Java serialization streams written earlier can still be read back; changing it
    // makes reading them fail with InvalidClassException.
    private static final long serialVersionUID = 7677198892487313894L;

    @JsonProperty("Display")
    @SerializedName("Display")
    public ProfileDisplay display;

    @JsonProperty("Keyboard")
    @SerializedName("Keyboard")
    public ProfileKeyboard keyboard;

    @JsonProperty("General")
    @SerializedName("General")
    public ProfileGeneral general;

    @JsonProperty("Bluetooth")
    @SerializedName("Bluetooth")
    public ProfileBluetooth bluetooth;

    @JsonProperty("WeighingDevice")
    @SerializedName("WeighingDevice")
    public ProfileWeighingDevice weighingDevice;

    @JsonProperty("PickToLight")
    @SerializedName("PickToLight")
    public ProfilePickToLight pickToLight;

    @JsonProperty("TelnetDataConnector")
    @SerializedName("TelnetDataConnector")
    public ProfileTelnetDataConnector telnetDataConnector;

    @JsonProperty("Beacon")
    @SerializedName("Beacon")
    public Beacon beacon;

    @JsonProperty("RTVServer")
    @SerializedName("RTVServer")
    public ProfileRTVServer rtvServer;

    @JsonProperty("Printer")
    @SerializedName("Printer")
    public PrinterMain printer;

    @JsonProperty("Scanner")
    @SerializedName("Scanner")
    public ScannerMain scanner;

    public ProfileMain()
    {
        this.display = new ProfileDisplay();
        this.keyboard = new ProfileKeyboard();
        this.general = new ProfileGeneral();
        this.bluetooth = new ProfileBluetooth();
        this.weighingDevice = new ProfileWeighingDevice();
        this.pickToLight = new ProfilePickToLight();
        this.telnetDataConnector = new ProfileTelnetDataConnector();
        this.beacon = new Beacon();
        this.rtvServer = new ProfileRTVServer();
        // Printer is the only section built through a one-argument constructor, here passed false,
        // while every other section uses its no-argument constructor.
        this.printer = new PrinterMain(false);
        this.scanner = new ScannerMain();
    }
}
