/*
 * Wraps one key and value in a new JSONObject, rethrowing a JSONException from put as an unchecked
 * RuntimeException.
 */
package com.jaltalin.ucsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static JSONObject createJSON(String key, Object value) {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return json;
	}
}
