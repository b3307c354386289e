package com.greedygame.android.network;

import com.greedygame.android.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * String params of an event or request; null or empty keys and values are not stored.
 */
public class EventParams implements Serializable {

	private HashMap<String, String> map = new HashMap<String, String>();

	public void put(String key, String value) {
		// A null or empty value is dropped, not stored, and it does not remove an earlier value
		// for the key.
		if (!StringUtils.isNullOrEmpty(key)
				&& !StringUtils.isNullOrEmpty(value))
			map.put(key, value);
	}

	public void putAll(Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			// Goes through put, so the same filtering applies.
			put(entry.getKey(), entry.getValue());
		}
	}

	public HashMap<String, String> getMap() {
		// Returns the live map; edits to it change these params.
		return map;
	}

	public void remove(String key) {
		map.remove(key);
	}

	public void clear() {
		map.clear();
	}

	/**
	 * URL-encoded "key=value" pairs joined by '&', e.g. "d=2.0&screen=1080%2C1920".
	 */
	public String toQueryString() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// Pairs come in HashMap order, not insertion order.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Form encoding: a space becomes '+'.
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	public String encode() throws UnsupportedEncodingException {
		return toQueryString();
	}

	public JSONObject toJson() {
		return new JSONObject(map);
	}

	/**
	 * JSON object text, as stored in the event log and handed to web frames.
	 */
	@Override
	public String toString() {
		return toJson().toString();
	}
}
