/*
 * Bluetooth part of the application settings, mapped to capitalised keys for both Jackson
 * (JsonProperty) and Gson (SerializedName). Each pair of names must stay identical so both
 * libraries read and write the same JSON.
 */
package com.daltevio.library.json.zalbevel.application;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This list sets Jackson's key order only; Gson ignores it.
 */
@JsonPropertyOrder({ "OnAtStart", "OffAtExit", "KeepPairingOnExit", "KeepPairingOnStartup" })
public class ApplicationBluetooth implements Serializable {
	private static final long serialVersionUID = -2978087524013458986L;

	@JsonProperty("OnAtStart")
	@SerializedName("OnAtStart")
	public boolean onAtStart;
	
	@JsonProperty("OffAtExit")
	@SerializedName("OffAtExit")
	public boolean offAtExit;

	@JsonProperty("KeepPairingOnExit")
	@SerializedName("KeepPairingOnExit")
	public boolean keepPairingOnExit;	
	
	@JsonProperty("KeepPairingOnStartup")
	@SerializedName("KeepPairingOnStartup")
	public boolean keepPairingOnStartup;	
	
	// Defaults kept for any key a JSON document leaves out: only OnAtStart starts true.
	public ApplicationBluetooth () {
		this.onAtStart = true;
		this.offAtExit = false;
		this.keepPairingOnExit = false;
		this.keepPairingOnStartup = false;
	}

}
