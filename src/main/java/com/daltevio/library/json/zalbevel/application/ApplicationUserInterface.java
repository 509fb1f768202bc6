/*
 * User interface settings nested in the display part: orientation, task and command bars,
 * navigation buttons, notification pull-down, split screen and a reset-on-boot flag. Jackson and
 * Gson use the same capitalised keys for them.
 */
package com.daltevio.library.json.zalbevel.application;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sets the Jackson output order; a new key must be added here as well as on its field.
 */
@JsonPropertyOrder({ "Orientation", "TaskBar", "CommandBar", "CommandBarSize", "NavigationBar", "HomeButton", "RecentButton", "NotificationPullDown", "SplitScreenMode", "ResetOnBoot" })
public class ApplicationUserInterface implements Serializable {
	private static final long serialVersionUID = -2152681743654212324L;

	// Held as free text, not an enum, so the JSON may carry any string.
	@JsonProperty("Orientation")
	@SerializedName("Orientation")
	public String orientation;

	@JsonProperty("TaskBar")
	@SerializedName("TaskBar")
	public boolean taskBar;	

	@JsonProperty("CommandBar")
	@SerializedName("CommandBar")
	public boolean commandBar;	

	@JsonProperty("CommandBarSize")
	@SerializedName("CommandBarSize")
	public int commandBarSize;	
	
	@JsonProperty("NavigationBar")
	@SerializedName("NavigationBar")
	public boolean navigationBar;	
	
	@JsonProperty("HomeButton")
	@SerializedName("HomeButton")
	public boolean homeButton;	
	
	@JsonProperty("RecentButton")
	@SerializedName("RecentButton")
	public boolean recentButton;	
	
	@JsonProperty("NotificationPullDown")
	@SerializedName("NotificationPullDown")
	public boolean notificationPullDown;	
	
	@JsonProperty("SplitScreenMode")
	@SerializedName("SplitScreenMode")
	public boolean splitScreenMode;
	
	@JsonProperty("ResetOnBoot")
	@SerializedName("ResetOnBoot")
	public boolean resetOnBoot;	
	
	// Defaults: portrait orientation, command bar and navigation bar with both buttons shown,
	// pull-down allowed, task bar and split screen off, ResetOnBoot on, CommandBarSize 0. Keys
	// missing from JSON keep these values.
	public ApplicationUserInterface () {
		this.orientation = "PORTRAIT";
		this.taskBar = false;
		this.commandBar = true;
		this.commandBarSize = 0;
		this.navigationBar = true;
		this.homeButton = true;
		this.recentButton = true;
		this.notificationPullDown = true;
		this.splitScreenMode = false;
		this.resetOnBoot = true;
	}
}
