/*
 * Turns a cache file's text, several JSON objects written back to back, into one JSON document
 * holding the record type, a time and the objects as an array. Call parse first, and serialize
 * then wraps the parsed array.
 */
package com.testin.agent.model;

import com.testin.agent.core.AgentLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Wraps the JSON records of a cache file (appended one after another) with a type and a time.
 */
public class CacheRecord {

	private final String type;

	private final long time;

	private JSONArray records;

	public CacheRecord(String type, long time) {
		this.type = type;
		this.time = time;
	}

	/**
	 * Reads the records of the text. Returns false when it holds anything but JSON objects.
	 */
	public boolean parse(String data) {
		// Built aside and stored only at the end, so a failed parse leaves the previous records
		// untouched.
		JSONArray parsed = new JSONArray();
		JSONTokener tokener = new JSONTokener(data.trim());
		try {
			// For example '{"a":1} {"b":2}' yields two objects, then more() is false, giving a
			// two-element array.
			while (tokener.more()) {
				Object value = tokener.nextValue();
				if (!(value instanceof JSONObject)) {
					return false;
				}
				parsed.put(value);
			}
		} catch (JSONException e) {
			return false;
		}
		// Whitespace-only text reaches here with nothing read and counts as a failure.
		if (parsed.length() == 0) {
			return false;
		}
		records = parsed;
		return true;
	}

	public String serialize() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("time", time);
			// If parse never succeeded, records is null and org.json drops the key, so only type
			// and time are written.
			json.put("records", records);
		} catch (JSONException e) {
			AgentLogger.log(e);
		}
		return json.toString();
	}
}
