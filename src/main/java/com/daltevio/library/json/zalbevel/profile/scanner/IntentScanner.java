package com.daltevio.library.json.zalbevel.profile.scanner;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Jackson key order. It differs from the declaration order, since CodeType is declared before
 * Extra and Category before HasCategory, and Gson does not read this list.
 */
@JsonPropertyOrder({ "Action", "Extra", "CodeType", "HasCategory", "Category" })
public class IntentScanner implements Serializable
{
	// Java serialization version. The four strings have no initial value and start as null rather
	// than empty, so code that tests for an empty value must also allow for null. Jackson writes
	// those nulls while Gson by default omits them. HasCategory starts false.
	private static final long serialVersionUID = 9165466277102763614L;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		PUBLIC FIELDS
	//
	/////////////////////////////////////////////////////////////////////////////////////////

	// ############# IntentScanner ###########################

	/** The json property */
	@JsonProperty("Action")
	/** The gson property */
	@SerializedName("Action")
	/**
	 * -optional- In case the barcode scanner is on (or more generically, if mode is RECEIVER) then broadcast an information package to local
	 * applications with action set to this string. If an empty field is given for this value then Honeywell will NOT send an Intent. The default value is an
	 * empty string.
	 **/
	public String action;

	/** The json property */
	@JsonProperty("CodeType")
	/** The gson property */
	@SerializedName("CodeType")
	/** -optional- Use this string as an extra parameter to identify the code type in the Intent. If an empty string is chosen then do not use this field. **/
	public String codeType;

	/** The json property */
	@JsonProperty("Extra")
	/** The gson property */
	@SerializedName("Extra")
	/** -optional- Use this string as an extra parameter to compute the scanned data with the interface. If an empty string is chosen then do not use this field. **/
	public String extra;

	/** The json property */
	@JsonProperty("Category")
	/** The gson property */
	@SerializedName("Category")
	/** -optional- If HasCategory is true, then include this string for the category of the Intent. **/
	public String category;

	/** The json property */
	@JsonProperty("HasCategory")
	/** The gson property */
	@SerializedName("HasCategory")
	/** -optional- If HasCategory is true, then include this string for the category of the Intent **/
	public boolean hasCategory;

	/////////////////////////////////////////////////////////////////////////////////////////
	//
	//		CONSTRUCTOR
	//
	/////////////////////////////////////////////////////////////////////////////////////////


	public IntentScanner()
	{

	}
}
