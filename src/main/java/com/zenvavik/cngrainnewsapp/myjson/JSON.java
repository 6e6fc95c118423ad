/*
 * Maps between beans and JSON by reflection over public methods, inherited ones included; keys
 * come from getter and setter names with the first letter lowered.
 */
package com.zenvavik.cngrainnewsapp.myjson;

import java.lang.reflect.Method;

/**
 * 实体与JSON互转：toObject 读实体的 getX/isX，toModel 调用目标的 setX。
 */
public class JSON {

	public static JSONObject toObject(Object bean) throws Exception {
		JSONObject jo = new JSONObject();
		for (Method m : bean.getClass().getMethods()) {
			String name = m.getName();
			// start is 3 for get, 2 for is and 0 otherwise. So getNewsID gives newsID and isC
			// gives c, while getClass is skipped because Object declares it.
			int start = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
			if (start == 0 || name.length() == start || m.getParameterTypes().length > 0
					|| m.getDeclaringClass() == Object.class) continue;
			jo.put(Character.toLowerCase(name.charAt(start)) + name.substring(start + 1), m.invoke(bean));
		}
		return jo;
	}

	public static void toModel(String json, Object target) throws Exception {
		JSONObject jo = new JSONObject(json);
		for (Method m : target.getClass().getMethods()) {
			String name = m.getName();
			// setNewsTitle reads the key newsTitle. The JSON value is passed unchanged, so a type
			// that does not fit the parameter makes invoke throw and stops the loop. JSON keys
			// with no setter are ignored.
			if (!name.startsWith("set") || name.length() == 3 || m.getParameterTypes().length != 1) continue;
			String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
			if (jo.json.has(key)) m.invoke(target, jo.json.get(key));
		}
	}
}
