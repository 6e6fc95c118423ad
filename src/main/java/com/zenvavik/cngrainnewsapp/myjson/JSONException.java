/*
 * Checked exception that carries only a message string, passed to Exception.
 */
package com.zenvavik.cngrainnewsapp.myjson;

public class JSONException extends Exception {
	public JSONException(String message) {
		super(message);
	}
}
