/*
 * Stand-in for the org.fang.json mapper, which no registry serves: the two calls the app makes,
 * handed on to Gson. JSON keys map to same-named fields; unknown keys are ignored.
 */
package org.fang.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Json {

	private static final Gson gson = new Gson();

	public static <T> T fromJson(Class<T> cls, String jsonObject) {
		return gson.fromJson(jsonObject, cls);
	}

	public static <T> List<T> fromJsonAsList(Class<T> cls, String jsonArray) {
		return gson.fromJson(jsonArray, TypeToken.getParameterized(List.class, cls).getType());
	}
}
