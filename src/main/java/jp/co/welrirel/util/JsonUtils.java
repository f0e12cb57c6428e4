/*
 * Copies a JSON object's top-level keys and values into a new HashMap; nested objects and arrays
 * stay as the JSONObject holds them and are not turned into maps or lists.
 */
package jp.co.welrirel.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers.
 */
public class JsonUtils {

	/**
	 * Copies the top-level entries of a JSON object into a map, values as JSONObject returns them.
	 */
	public static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new HashMap<>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, object.get(key));
		}
		return map;
	}
}
