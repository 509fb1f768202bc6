/*
 * Beacon scan settings read and written by Gson only, with keys such as IDRetriever, ScanPeriod
 * and the RSSI limits. It has no constructor, so absent keys leave numbers at 0, flags false and
 * strings null.
 */
package com.daltevio.library.json.zalbevel.beacon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeaconMain implements Serializable {
	private static final long serialVersionUID = -2159002876689927253L;

	@SerializedName("Library")
	public String library;
	
	@SerializedName("IDRetriever")
	public int idRetriever;
	
	@SerializedName("Type")
	public String type;
	
	@SerializedName("BeaconUUID")
	public String beaconUUID;

	/**
	 * Nested server details. This stays null when the JSON has no Server key, since nothing
	 * creates it.
	 */
	@SerializedName("Server")
	public BeaconServer server;

	@SerializedName("ScanPeriod")
	public int scanPeriod;

	@SerializedName("ForegroundScanPeriod")
	public int foregroundScanPeriod;

	@SerializedName("BackgroundScanPeriod")
	public int backgroundScanPeriod;

	@SerializedName("ForegroundBetweenScanPeriod")
	public int foregroundBetweenScanPeriod;

	@SerializedName("BackgroundBetweenScanPeriod")
	public int backgroundBetweenScanPeriod;

	@SerializedName("ProximityRange")
	public String proximityRange;

	@SerializedName("AddToRSSI")
	public int addToRSSI;

	@SerializedName("AcceptedRSSI")
	public int acceptedRSSI;

	@SerializedName("InRangeAfterTime")
	public int inRangeAfterTime;

	@SerializedName("LostAfterTime")
	public int lostAfterTime;

	@SerializedName("BeepWhenFound")
	public boolean beepWhenFound;	
	
}
