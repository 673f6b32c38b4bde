// Stand-in for the net.duohuo.dhroid framework (not served by any registry): null-safe JSON getters with dotted paths ("a.b")
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	// The value at a dotted path, null when the object is null or the value missing or JSON null
	static Object opt(JSONObject jo, String path) {
		Object cur = jo;
		for (String key : path.split("\\.")) {
			if (!(cur instanceof JSONObject) || ((JSONObject) cur).isNull(key)) {
				return null;
			}
			cur = ((JSONObject) cur).opt(key);
		}
		return cur;
	}

	// A number value, or a string holding one; null otherwise
	private static Number number(JSONObject jo, String key) {
		Object v = opt(jo, key);
		if (v instanceof Number) {
			return (Number) v;
		}
		if (v instanceof String) {
			String s = ((String) v).trim();
			try {
				return Long.valueOf(s);
			} catch (NumberFormatException e) {
				try {
					return Double.valueOf(s);
				} catch (NumberFormatException e2) {
					return null;
				}
			}
		}
		return null;
	}

	/** null when missing */
	public static String getString(JSONObject jo, String key) {
		Object v = opt(jo, key);
		return v == null ? null : v.toString();
	}

	/** def when missing */
	public static String getString(JSONObject jo, String key, String def) {
		String s = getString(jo, key);
		return s == null ? def : s;
	}

	/** "" when missing, never null */
	public static String getStringNoEmpty(JSONObject jo, String key) {
		return getString(jo, key, "");
	}

	/** 0 when missing */
	public static Integer getInt(JSONObject jo, String key) {
		return getInt(jo, key, 0);
	}

	public static Integer getInt(JSONObject jo, String key, int def) {
		Number n = number(jo, key);
		return n == null ? def : n.intValue();
	}

	/** 0 when missing */
	public static Long getLong(JSONObject jo, String key) {
		return getLong(jo, key, 0L);
	}

	public static Long getLong(JSONObject jo, String key, long def) {
		Number n = number(jo, key);
		return n == null ? def : n.longValue();
	}

	/** 0 when missing */
	public static Double getDouble(JSONObject jo, String key) {
		Number n = number(jo, key);
		return n == null ? 0d : n.doubleValue();
	}

	/** null when missing */
	public static JSONArray getJSONArray(JSONObject jo, String key) {
		Object v = opt(jo, key);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	/** null when the array is null or the index past its end */
	public static JSONObject getJSONObjectAt(JSONArray array, int i) {
		return array == null ? null : array.optJSONObject(i);
	}

	public static void put(JSONObject jo, String key, Object value) {
		if (jo == null) {
			return;
		}
		try {
			jo.put(key, value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
