package json.bundle;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBundleParser {

	public static final int DEFAULT_FLAG;
	public Bundle bundle;
	public Bundle extraBundle;
	public boolean hasExtras;
	public boolean hasResult;
	public Bundle result;
	public Bundle error;
	static
	{
		DEFAULT_FLAG = 0;
	}

	public JsonBundleParser()
	{
		super();
		this.bundle = null;
		this.extraBundle = null;
		this.hasExtras = false;
	}

	public static Bundle parseBundle(JSONObject jo, String key)
	{
		var bundle = (Bundle)null;
		try {
			if (!jo.isNull(key)) {
				var extras = jo.getJSONObject(key);
				bundle = new Bundle();
				var keys = extras.keys();
				while (keys.hasNext()) {
					var jsk = keys.next();
					var jo2 = extras.opt(jsk);
					var isArray = jo2 instanceof JSONArray;
					var o = jo2;
					// an array takes its element type from its first entry
					if (isArray) {
						o = ((JSONArray) jo2).opt(0);
					}
					var value = jo2;
					var obj = o;
					if (obj instanceof Integer) {
						if (isArray) {
							var intArray = new int[((JSONArray) jo2).length()];
							var i = 0;
							while (i < ((JSONArray) jo2).length()) {
								intArray[i] = ((JSONArray) jo2).optInt(i);
								++i;
							}
							bundle.putIntArray(jsk, intArray);
						} else {
							bundle.putInt(jsk, (int) value);
						}
					} else if (obj instanceof Long) {
						if (isArray) {
							var longArray = new long[((JSONArray) jo2).length()];
							var i = 0;
							while (i < ((JSONArray) jo2).length()) {
								longArray[i] = ((JSONArray) jo2).optLong(i);
								++i;
							}
							bundle.putLongArray(jsk, longArray);
						} else {
							bundle.putLong(jsk, (long) value);
						}
					} else if (obj instanceof Double) {
						if (isArray) {
							var doubleArray = new double[((JSONArray) jo2).length()];
							var i = 0;
							while (i < ((JSONArray) jo2).length()) {
								doubleArray[i] = ((JSONArray) jo2).optDouble(i);
								++i;
							}
							bundle.putDoubleArray(jsk, doubleArray);
						} else {
							bundle.putDouble(jsk, (double) value);
						}
					} else if (obj instanceof String) {
						if (isArray) {
							var list = new String[((JSONArray) jo2).length()];
							var i = 0;
							while (i < ((JSONArray) jo2).length()) {
								list[i] = ((JSONArray) jo2).optString(i);
								++i;
							}
							bundle.putStringArray(jsk, list);
						} else {
							bundle.putString(jsk, (String) value);
						}
					} else {
						if (!(obj instanceof Boolean)) {
							continue;
						}
						if (isArray) {
							var booleanArray = new boolean[((JSONArray) jo2).length()];
							var i = 0;
							while (i < ((JSONArray) jo2).length()) {
								booleanArray[i] = ((JSONArray) jo2).optBoolean(i);
								++i;
							}
							bundle.putBooleanArray(jsk, booleanArray);
						} else {
							bundle.putBoolean(jsk, (boolean) value);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bundle;
	}
}
