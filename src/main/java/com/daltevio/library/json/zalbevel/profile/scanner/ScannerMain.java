/*
 * Holds the top-level scanner profile that Jackson and Gson map to and from JSON, nesting the
 * option objects declared beside it. Jackson writes the keys in the listed order. Sdk,
 * BluetoothHID, BluetoothSPP, DWOptions and ViaIntent start as fresh objects. IntentScanner,
 * EmulatorBeep, Serial and Symbologies stay null unless the input supplies them, so readers of
 * this object must check those four for null.
 */
package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

@JsonPropertyOrder({"InternalId",
        "ExternalId",
        "DataWedgeProfile",
        "DWOptions",
        "Sdk",
        "Serial",
        "BluetoothHID",
        "BluetoothSPP",
        "FIFOScan",
        "ConsecutiveTimeout",
        "EmulatorBeep",
        "ViaIntent",
        "IntentScanner",
        "Symbologies"})
public class ScannerMain implements Serializable {

    private static final long serialVersionUID = 8342370054916353936L;

    @JsonProperty("InternalId")
    @SerializedName("InternalId")
    public String internalId = "";

    @JsonProperty("ExternalId")
    @SerializedName("ExternalId")
    public String externalId = "";

    @JsonProperty("DataWedgeProfile")
    @SerializedName("DataWedgeProfile")
    public String dataWedgeProfile = "";

    @JsonProperty("ViaIntent")
    @SerializedName("ViaIntent")
    public ViaIntent viaIntent = new ViaIntent();

    @JsonProperty("IntentScanner")
    @SerializedName("IntentScanner")
    public IntentScanner intentScanner;

    @JsonProperty("FIFOScan")
    @SerializedName("FIFOScan")
    public boolean fifoScan;

    @JsonProperty("ConsecutiveTimeout")
    @SerializedName("ConsecutiveTimeout")
    public int consecutiveTimeout;

    @JsonProperty("EmulatorBeep")
    @SerializedName("EmulatorBeep")
    public ScannerEmulatorBeep emulatorBeep;  // NULL

    @JsonProperty("Serial")
    @SerializedName("Serial")
    public ScannerSerial scannerSerial;  // NULL

    @JsonProperty("Sdk")
    @SerializedName("Sdk")
    public SDK sdk = new SDK();

    @JsonProperty("BluetoothHID")
    @SerializedName("BluetoothHID")
    public BluetoothHID bluetoothHID = new BluetoothHID();

    @JsonProperty("BluetoothSPP")
    @SerializedName("BluetoothSPP")
    public BluetoothSPP bluetoothSPP = new BluetoothSPP();

    @JsonProperty("DWOptions")
    @SerializedName("DWOptions")
    public ScannerDWOptions dwOptions = new ScannerDWOptions();

    // A LinkedHashMap keeps symbology entries in the order they were read, so a round trip writes
    // them back in input order.
    @JsonProperty("Symbologies")
    @SerializedName("Symbologies")
    public LinkedHashMap<String, SDKSymbology> symbologies;

    // Jackson skips this flag, and with no @SerializedName it is left to Gson's handling by field
    // name.
    @JsonIgnore
    public boolean emlMaintainConnection = false;

    // A boxed Boolean that defaults to true. Jackson skips it, while Gson reads and writes it as
    // BTOnAtStartup, so the two mappers produce different key sets for this class.
    @JsonIgnore
    @SerializedName("BTOnAtStartup")
    public Boolean btOnAtStartup = true;

}
