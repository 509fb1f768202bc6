/*
 * WiFi log switch for one preset, with its file settings nested under File; off with no file when
 * absent.
 */
package com.daltevio.library.json.zalbevel.log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PresetWiFi implements Serializable {
	private static final long serialVersionUID = -604520868701398137L;

	@SerializedName("On")
	public boolean on;
	
	@SerializedName("File")
	public PresetWiFiFile file;
}
