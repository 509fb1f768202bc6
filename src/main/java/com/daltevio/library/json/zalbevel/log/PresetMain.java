/*
 * One named log preset, read by Gson. Its Informations part carries its own label plus the WiFi
 * settings.
 */
package com.daltevio.library.json.zalbevel.log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PresetMain implements Serializable {
	private static final long serialVersionUID = -2092055427818098026L;

	@SerializedName("Label")
	public String label;

	@SerializedName("Informations")
	public InformationsMain informations;	
}
