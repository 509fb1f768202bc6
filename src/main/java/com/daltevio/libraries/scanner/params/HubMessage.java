/*
 * Holds a command with many optional slots (five strings, five Booleans, five Integers, a response
 * action and a JSON string) and sends it as JSON text. A caller builds it with a numeric action
 * code, fills only the slots it needs, then calls sendBroadcast. That method turns the object into
 * JSON with Gson and sends it as an ordered broadcast under the extra key hubJsonMsg. Gson by
 * default drops null fields, so unused slots never appear in the text.
 */
package com.daltevio.libraries.scanner.params;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

public class HubMessage implements Serializable {
	private static final long serialVersionUID = -3392355316772517213L;

	public int action;
	public String responseAction;
	public String data1;
	public String data2;
	public String data3;
	public String data4;
	public String data5;
	public Boolean boolean1;
	public Boolean boolean2;
	public Boolean boolean3;
	public Boolean boolean4;
	public Boolean boolean5;
	public Integer int1;
	public Integer int2;
	public Integer int3;
	public Integer int4;
	public Integer int5;
	public String json;

	/**
	 * Only the action code is required. Every other slot starts null, and json is null by Java
	 * default.
	 */
	public HubMessage (final int action) {
		super();
		this.action = action;
		this.responseAction = null;
	    this.data1 = null;
	    this.data2 = null;
	    this.data3 = null;
	    this.data4 = null;
	    this.data5 = null;
	    this.boolean1 = null;
	    this.boolean2 = null;
	    this.boolean3 = null;
	    this.boolean4 = null;
	    this.boolean5 = null;
	    this.int1 = null;
	    this.int2 = null;
	    this.int3 = null;
	    this.int4 = null;
	    this.int5 = null;
	}
	
	/**
	 * The action parameter becomes the Intent action and is separate from the numeric action
	 * field. The null permission lets any receiver get the ordered broadcast.
	 */
	public final void sendBroadcast(final Context context, final String action) {
		final String msgJson = this.toString();
		Log.d("HAL.HMsg", "send(): " + action + ": " + msgJson);	
		final Intent intent = new Intent(action);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("hubJsonMsg",msgJson);
	    context.sendOrderedBroadcast (intent, null);
	}

	@Override
	public final String toString()  {
		return new Gson().toJson(this);
	}
}
