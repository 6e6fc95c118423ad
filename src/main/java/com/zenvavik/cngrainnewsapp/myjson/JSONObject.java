/*
 * Thin wrapper over org.json.JSONObject that turns each library exception into the package's own
 * JSONException with the same message. JSON and JSONArray reach the inner json field directly
 * because it is package-private.
 */
package com.zenvavik.cngrainnewsapp.myjson;

/**
 * JSON对象，解析服务器返回的文本。只抛出受检的 myjson.JSONException。
 * 值为对象或数组时，getString 返回它的JSON文本。
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String text) throws JSONException {
		// Null text is rejected up front, before org.json sees it.
		if (text == null) throw new JSONException("null");
		try {
			json = new org.json.JSONObject(text);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public Object get(String key) throws JSONException {
		try {
			return json.get(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public String getString(String key) throws JSONException {
		// A missing key throws from get. Numbers become their decimal text, so 12 gives "12", and
		// a JSON null gives the text null.
		return get(key).toString();
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Package-private; JSON.toObject writes through it. In org.json a null value removes the key.
	 */
	void put(String key, Object value) throws JSONException {
		try {
			json.put(key, value);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int length() {
		return json.length();
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
