package com.zenvavik.cngrainnewsapp;

public class LogUtil {

	/**
	 * 
	 * 对于Log对象.Tag默认前缀(用于筛选日志)
	 */
	public static String makeLogTag(Class<?> cls) {
		// For example, MainActivity gives "zenvavik_MainActivity"; the shared prefix lets app logs
		// be filtered together.
		return "zenvavik_" + cls.getSimpleName();
	}
}
