/*
 * Beacon server connection details used by BeaconMain, mapped by Gson. Without a constructor, port
 * starts at 0, both flags at false and the strings at null.
 */
package com.daltevio.library.json.zalbevel.beacon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BeaconServer implements Serializable {
	private static final long serialVersionUID = -3803607550769595092L;

	@SerializedName("Host")
	public String host;
	
	@SerializedName("Port")
	public int port;

	@SerializedName("UseHTTPS")
	public boolean useHTTPS;

	@SerializedName("Authenticate")
	public boolean authenticate;
	
	@SerializedName("LoginId")
	public String loginId;

	@SerializedName("Password")
	public String password;
	
}
