/*
 * Reply record turned into JSON by Gson in toString. Its flag and number slots are primitives, so
 * unset ones still appear as false or 0.
 */
package com.daltevio.libraries.scanner.params;

import com.google.gson.Gson;

import java.io.Serializable;

public class ResponseClass implements Serializable {
	private static final long serialVersionUID = 4352257221201093553L;

	public int status;
	public String deviceType;
	public String subType;
	public String data1;
	public String data2;
	public String data3;
	public boolean boolean1;
	public boolean boolean2;
	public boolean boolean3;
	public int int1;
	public int int2;
	public int int3;
	public String freeText;

	@Override
	public final String toString()  {
		return new Gson().toJson(this);
	}
}
