/*
 * Root of the log settings: an on flag, the chosen preset name and the list of presets.
 */
package com.daltevio.library.json.zalbevel.log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogMain implements Serializable {
	private static final long serialVersionUID = 2032865760418354736L;

	@SerializedName("On")
	public boolean on;
	
	@SerializedName("Preset")
	public String preset;

	@SerializedName("Presets")
	public PresetMain[] presets;	
	
	/**
	 * Starts off, with no preset chosen and an empty array, so loops over presets need no null
	 * check unless the JSON sets Presets to null.
	 */
	public LogMain() {
		super ();
		this.on = false;
		this.preset = "";
		this.presets = new PresetMain[0];		 
	}
}
