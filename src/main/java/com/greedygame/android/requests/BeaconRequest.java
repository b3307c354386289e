package com.greedygame.android.requests;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core.Priority;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.network.ParameterMap;
import com.greedygame.android.core2.UnitManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to send impression beacons to the server and track its response
 */
public class BeaconRequest extends BaseRequest {

	private JSONObject options = new JSONObject();
	private JSONArray keys = new JSONArray();
	private String url = Endpoints.Endpoint.BEACON.buildUrl();
	private boolean lowVerbosity = true;

	public BeaconRequest() {
	}

	/**
	 * Method to return the url to which the beacon is to be sent via
	 * BaseRequest's processing
	 *
	 * @return The url for this request
	 */
	@Override
	public String getUrl() {
		return url;
	}

	/**
	 * Logs the failed beacon request
	 */
	@Override
	public void onError(VolleyError error) {
		Logger.getInstance().error("[9.0.2] Beacon request Failure " + error);
	}

	/**
	 * Clears the common params based on the verbosity option received
	 */
	@Override
	public void prepare(final ParameterMap params) {

		// optInt returns 0 when "verbosity" is missing, so an absent option is treated as level 0.
		int opt = options.optInt("verbosity");
		// In low-verbosity mode, common params are dropped only at LOW level. Otherwise they are
		// kept only at HIGH level.
		if (lowVerbosity) {
			if (opt == Priority.Level.LOW.getLevel()) {
				params.clear();
			}
		} else {
			if (opt != Priority.Level.HIGH.getLevel()) {
				params.clear();
			}
		}
	}

	/**
	 * Adds the beacon data to the request params based on the verbosity option received
	 */
	@Override
	public void populateParams(EventParams eventParams) {
		int opt = options.optInt("verbosity");

		// HIGH sends the whole options object as a string under "beacons".
		if (opt == Priority.Level.HIGH.getLevel()) {
			/** If verbosity is High, then parse the params as is**/
			eventParams.put("beacons", options.toString());
		} else {

			// LOW sends an empty body.
			if (opt == Priority.Level.LOW.getLevel()) {
				eventParams.clear();
				return;
			}

			// Maps each key to its ordinal; the value is not used
			for (int i = 0; keys.length() > i; i++) {
				String key = keys.optString(i);

				Integer queries = -1;
				switch (key) {
					case "bid":
						queries = 2;
						break;
					case "echo":
						queries = 1;
						break;
					case "repeat_count":
						queries = 3;
						break;
					case "start_time":
						queries = 4;
						break;
					case "tick":
						queries = 5;
						break;
					case "btype":
						queries = 6;
						break;
					case "activity":
						break;
					case "verbosity":
						queries = 7;
						break;
					case "url":
						queries = 8;
						break;
					case "check_tick":
						queries = 9;
						break;
				}

			}
		}

	}


	public void setUrl(String url) {
		this.url = url;
	}

	public void setKeys(JSONArray keys) {
		this.keys = keys;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	public void setLowVerbosity(boolean lowVerbosity) {
		this.lowVerbosity = lowVerbosity;
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

	/**
	 * Logs the successful beacon request
	 */
	@Override
	public void onSuccess(String response) {
		Logger.getInstance().info("[9.0.1] Beacon request Success " + response);
	}

	@Override
	public String getRequestType() {
		return Endpoints.EventType.BEACON_SESSION.toString();
	}

	@Override
	public String getRequestBody() {
		// Changes the options object itself, so "theme_id" is also gone from any later send.
		options.remove("theme_id");
		return options.toString();
	}

	@Override
	public int getNetworkType() {
		return UnitManager.getInstance().isReady() ? 1:0;
	}

}
