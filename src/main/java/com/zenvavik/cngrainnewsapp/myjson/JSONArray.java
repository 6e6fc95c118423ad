/*
 * Wraps an org.json array. The constructor is package-private, so instances come from this
 * package, and each element read is wrapped the same way.
 */
package com.zenvavik.cngrainnewsapp.myjson;

/**
 * JSON数组，元素按下标取出为 JSONObject。
 */
public class JSONArray {

	private final org.json.JSONArray json;

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			// An element that is not an object, or an index out of range, comes back as the
			// package's JSONException.
			return new JSONObject(json.getJSONObject(index));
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
