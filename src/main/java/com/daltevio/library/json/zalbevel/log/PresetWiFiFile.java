/*
 * Log file settings for the WiFi log: a size limit and a path, which are 0 and null when absent.
 */
package com.daltevio.library.json.zalbevel.log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PresetWiFiFile implements Serializable {
	private static final long serialVersionUID = 7311143684460768652L;

	@SerializedName("SizeLimit")
	public int sizeLimit;
	
	@SerializedName("Path")
	public String path;
}
