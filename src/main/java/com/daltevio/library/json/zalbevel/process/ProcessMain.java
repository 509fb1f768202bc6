/*
 * Root of a settings tree that maps one JSON object to Java fields for both Jackson and Gson. Each
 * field carries the same key in @JsonProperty and @SerializedName, so either library reads and
 * writes identical JSON. Every section is a nested object created with the instance, so a new
 * instance, or one parsed from JSON that omits a key, holds that section's defaults rather than
 * null. The class is also Serializable, so the whole tree can pass through Java object
 * serialization.
 */
package com.daltevio.library.json.zalbevel.process;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;
import com.daltevio.library.json.zalbevel.process.display.ProcessDisplay;
import com.daltevio.library.json.zalbevel.process.emulation.EmulationMain;
import com.daltevio.library.json.zalbevel.process.general.ProcessGeneralMain;
import com.daltevio.library.json.zalbevel.process.hosts.HostMain;
import com.daltevio.library.json.zalbevel.process.keyboard.KeyboardMain;
import com.daltevio.library.json.zalbevel.process.network.ProcessNetwork;
import com.daltevio.library.json.zalbevel.process.remoteDisplay.ProcessRemoteDisplayMain;
import com.daltevio.library.json.zalbevel.process.scanner.ProcessScannerMain;

import java.io.Serializable;

/**
 * Fixes the key order Jackson writes; Gson does not read this annotation. The list must name JSON
 * keys, not field names, which is why "Scripting" appears here for the processScripting field.
 */
@JsonPropertyOrder({ "General", "Hosts", "MultiSession", "RemoteDisplay",
		"Emulation", "Network", "Display", "Scripting", "Keyboard",	"Scanner" 
})
public class ProcessMain implements Serializable
{
	private static final long	serialVersionUID	= -8803057556541453455L;

	@JsonProperty( "General" )
	@SerializedName( "General" )
	public ProcessGeneralMain		general				= new ProcessGeneralMain();

	// Starts as an empty array, so code can loop over it without a null check unless parsed JSON
	// sets "Hosts" to null.
	@JsonProperty( "Hosts" )
	@SerializedName( "Hosts" )
	public HostMain[]				hosts				= new HostMain[ 0 ];

	@JsonProperty( "MultiSession" )
	@SerializedName( "MultiSession" )
	public ProcessMultiSession		multiSession		= new ProcessMultiSession();

	@JsonProperty( "RemoteDisplay" )
	@SerializedName( "RemoteDisplay" )
	public ProcessRemoteDisplayMain	remoteDisplay		= new ProcessRemoteDisplayMain();

	@JsonProperty( "Emulation" )
	@SerializedName( "Emulation" )
	public EmulationMain			emulation			= new EmulationMain();

	@JsonProperty( "Network" )
	@SerializedName( "Network" )
	public ProcessNetwork			network				= new ProcessNetwork();

	@JsonProperty( "Display" )
	@SerializedName( "Display" )
	public ProcessDisplay			display				= new ProcessDisplay();

	@JsonProperty( "Scripting" )
	@SerializedName( "Scripting" )
	public ProcessScripting			processScripting	= new ProcessScripting();

	@JsonProperty( "Keyboard" )
	@SerializedName( "Keyboard" )
	public KeyboardMain				keyboard			= new KeyboardMain();

	@JsonProperty( "Scanner" )
	@SerializedName( "Scanner" )
	public ProcessScannerMain		scanner				= new ProcessScannerMain();


}
