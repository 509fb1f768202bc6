/*
 * General part of the application settings, such as version, language, profile choice, passwords
 * and beep volume. It is mapped to the same capitalised keys for Jackson and Gson.
 */
package com.daltevio.library.json.zalbevel.application;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The order here fixes how Jackson writes the keys, regardless of field order.
 */
@JsonPropertyOrder({ "Version", "Language", "AutoSelectProfile", "ExitOnLastHostClose", "ExitPassword", "ConfigPassword", "BeepVolume" })
public class ApplicationGeneral implements Serializable {
	private static final long serialVersionUID = 4102173629703189670L;

	@JsonProperty("Version")
	@SerializedName("Version")
	public String version;
	
	@JsonProperty("Language")
	@SerializedName("Language")
	public String language;

	@JsonProperty("AutoSelectProfile")
	@SerializedName("AutoSelectProfile")
	public String autoSelectProfile;

	@JsonProperty("ExitOnLastHostClose")
	@SerializedName("ExitOnLastHostClose")
	public boolean exitOnLastHostClose;

	@JsonProperty("ExitPassword")
	@SerializedName("ExitPassword")
	public String exitPassword;

	@JsonProperty("ConfigPassword")
	@SerializedName("ConfigPassword")
	public String configPassword;
	
	@JsonProperty("BeepVolume")
	@SerializedName("BeepVolume")
	public int beepVolume;
	
	// Version, language and profile start as empty strings rather than null, and the beep volume
	// starts at 75. Both passwords stay null and ExitOnLastHostClose stays false unless the JSON
	// sets them.
	public ApplicationGeneral () {
		this.version = "";
		this.language = "";
		this.autoSelectProfile = "";
		this.beepVolume = 75;
	}
}
