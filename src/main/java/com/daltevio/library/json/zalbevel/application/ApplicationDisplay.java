/*
 * Display part of the application settings, which only wraps the user interface settings under the
 * UserInterface key.
 */
package com.daltevio.library.json.zalbevel.application;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonPropertyOrder({ "UserInterface" })
public class ApplicationDisplay implements Serializable {
	private static final long serialVersionUID = 5454848325082451325L;

	@JsonProperty("UserInterface")
	@SerializedName("UserInterface")
	public ApplicationUserInterface applicationUserInterface;	
	
	// Built eagerly so the field is never null after construction. JSON lacking UserInterface
	// keeps these defaults, while an explicit null replaces them.
	public ApplicationDisplay () {
		this.applicationUserInterface = new ApplicationUserInterface();
	}

}
