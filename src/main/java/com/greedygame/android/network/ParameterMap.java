/*
 * Holds request parameters in a map of non-empty strings.
 */
package com.greedygame.android.network;

import com.greedygame.android.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

public class ParameterMap implements Serializable {

	private HashMap<String, String> map = new HashMap<String, String>();

	public void clear() {
		map.clear();
	}
	
	/**
	 * A null or empty key or value drops the whole pair, and any existing entry for that key is
	 * left unchanged.
	 */
	public void put(String key, String value){
		if(!StringUtils.isNullOrEmpty(key) 
				&& !StringUtils.isNullOrEmpty(value))
			map.put(key, value);
	}

	public HashMap<String, String> getMap() {
		return map;
	}
}
