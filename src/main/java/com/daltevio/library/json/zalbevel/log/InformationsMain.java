/*
 * Details of one log preset: a label and the WiFi log settings, which stay null when the JSON
 * omits them.
 */
package com.daltevio.library.json.zalbevel.log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InformationsMain implements Serializable {
	private static final long serialVersionUID = 1512120325235186213L;
	
	@SerializedName("Label")
	public String label;

	@SerializedName("WiFi")
	public PresetWiFi wifi;
}
