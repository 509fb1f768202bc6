/*
 * Root of the application settings tree, grouping the General, Display and Bluetooth parts. Each
 * part is built with its own defaults, so a new object is already a complete default
 * configuration.
 */
package com.daltevio.library.json.zalbevel.application;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson writes Display before Bluetooth as listed here, even though the fields are declared the
 * other way round.
 */
@JsonPropertyOrder({ "General", "Display", "Bluetooth" })
public class ApplicationMain implements Serializable {
	private static final long serialVersionUID = 8975833457862085481L;

	@JsonProperty("General")
	@SerializedName("General")
	public ApplicationGeneral applicationGeneral;

	@JsonProperty("Bluetooth")
	@SerializedName("Bluetooth")
	public ApplicationBluetooth applicationBluetooth;

	@JsonProperty("Display")
	@SerializedName("Display")
	public ApplicationDisplay applicationDisplay;
	
	public ApplicationMain () {
		this.applicationGeneral = new ApplicationGeneral ();
		this.applicationBluetooth = new ApplicationBluetooth ();
		this.applicationDisplay = new ApplicationDisplay();
	}

}
