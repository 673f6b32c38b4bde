// Stand-in for the net.duohuo.dhroid framework (not served by any registry): one reply of the backend ({"success","msg","code","data"}) as DhNet hands it to a NetTask
package net.duohuo.dhroid.net;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	/** the raw body; null when no reply came */
	public String result;

	public String msg;

	public String code;

	private boolean success;

	private JSONObject json;

	private final Map<String, Object> bundle = new HashMap<String, Object>();

	public Response() {
	}

	/** Reads success, msg and code when the body is a JSON object */
	public Response(String result) {
		this.result = result;
		if (result != null && result.trim().startsWith("{")) {
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				json = null;
			}
		}
		if (json != null) {
			success = json.optBoolean("success");
			msg = JSONUtil.getString(json, "msg");
			code = JSONUtil.getString(json, "code");
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public String getCode() {
		return code;
	}

	/** The "data" object, or null */
	public JSONObject jSONFromData() {
		Object v = JSONUtil.opt(json, "data");
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	/** The "data" array, or null */
	public JSONArray jSONArrayFromData() {
		return jSONArrayFrom("data");
	}

	/** The array at a dotted path such as "data.list", or null */
	public JSONArray jSONArrayFrom(String path) {
		return JSONUtil.getJSONArray(json, path);
	}

	public Object getBundle(String key) {
		return bundle.get(key);
	}

	public void addBundle(String key, Object value) {
		bundle.put(key, value);
	}
}
