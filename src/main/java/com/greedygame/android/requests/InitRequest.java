/*
 * Asks the init endpoint for a campaign and applies the answer across the SDK. The constructor
 * snapshots device and app values into a param map that goes out as the GET query string. On
 * success, if no unit is ready yet, the JSON is parsed into an EngagementResult, which also
 * configures DeathStar syncing, then the unit, its creative items and the beacons are stored and
 * the InitCallback is told. A missing campaign id, unparsable JSON or three failed attempts end in
 * onInitFailure.
 */
package com.greedygame.android.requests;

import com.android.volley.Request.Method;
import com.android.volley.Request.Priority;
import com.android.volley.VolleyError;
import com.greedygame.android.beacon.BeaconManager;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core.SyncConstants;
import com.greedygame.android.engagement_window.model.ContentType;
import com.greedygame.android.engagement_window.model.CreativeContent;
import com.greedygame.android.engagement_window.model.EngagementResult;
import com.greedygame.android.engagement_window.model.TimingConfig;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.query.DeathStar;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.util.RequestUtils;
import com.greedygame.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitRequest extends BaseRequest {

	private transient Logger logger = Logger.getInstance();
	private InitCallback callback;
	/**
	 * Filled once in the constructor, so the values reflect the state when the request was built,
	 * not when it is sent or retried.
	 */
	private EventParams params = new EventParams();

	public InitRequest(InitCallback listener) {
		callback = listener;

		/** Variables from the query parameter*/
		params.put("ll", RequestUtils.getParamValue("ll"));
		params.put("lla", RequestUtils.getParamValue("lla"));
		params.put("os", RequestUtils.getParamValue("os"));
		params.put("beacon_version", RequestUtils.getParamValue("beacon_version"));
		params.put("ds_version", RequestUtils.getParamValue("ds_version"));
		params.put("model", RequestUtils.getParamValue("model"));
		params.put("carrier", RequestUtils.getParamValue("carrier"));
		params.put("netn", RequestUtils.getParamValue("netn"));
		params.put("ct", RequestUtils.getParamValue("ct"));
		params.put("cr", RequestUtils.getParamValue("cr"));
		params.put("bundle", RequestUtils.getParamValue("bundle"));
		params.put("mcc", RequestUtils.getParamValue("mcc"));
		params.put("d", RequestUtils.getParamValue("d"));
		params.put("screen", RequestUtils.getParamValue("screen"));
		params.put("ts", Long.toString(getCreatedAt()));
	}

	/**
	 * Utility method to parse the response object to {@link EngagementResult}
	 */
	private EngagementResult parseResponse(JSONObject response) {


		EngagementResult result = new EngagementResult();
		result.setCampaignId(response.optString("campaign_id"));
		result.setRandomId(response.optString("random"));
		result.setPriority(response.optInt("priority", 0));
		// With no expiry in the response, it defaults to the current time plus 7889238000 ms.
		result.setExpiry(response.optLong("expiry", System.currentTimeMillis() + 7889238000L));
		result.setOffline(response.optBoolean("is_offline"));

		JSONArray items = response.optJSONArray("assets");

		// Without an assets array both the items and the deathstar block are skipped, leaving the
		// result's items unset.
		if (items != null) {
			List<CreativeContent> list = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject data = items.optJSONObject(i);

				// An entry that is not an object, or lacks a "data" object, is skipped.
				if (data == null || data.optJSONObject("data") == null)
					continue;

				CreativeContent content = new CreativeContent();

				content.setContentType(ContentType.fromValue(data.optString("type")));
				content.setContent(data.optJSONObject("data").toString());
				list.add(content);
			}
			result.setItems(list);

			JSONObject ds = response.optJSONObject("deathstar");

			if (ds == null) {
				logger.info("[9.6.3] No deathstar defined in json response");
			} else {
				TimingConfig timingConfig = new TimingConfig();
				// ds_type falls back to the not-synced filter code.
				timingConfig.setSyncFilter(ds.optInt("ds_type", SyncConstants.SyncFilter.NOT_SYNCED.getCode()));

				// The interval is in seconds; the default is 60 s, which is one minute.
				timingConfig.setSyncDelay(ds.optLong("interval", 60));

				// syncAfter is only set when the key exists, so otherwise it keeps whatever
				// TimingConfig starts with.
				if (ds.has("sync_after"))
					timingConfig.setSyncAfter(ds.optLong("sync_after"));

				// With no "sync_before", syncBefore is the latest time that still fits in
				// milliseconds, so it never triggers.
				timingConfig.setSyncBefore(ds.optLong("sync_before", Long.MAX_VALUE / 1000));
				// A missing url falls back to the standard sync endpoint; batchsize defaults to
				// 50.
				timingConfig.setSyncUrl(ds.optString("url",
						Endpoints.Endpoint.DEATHSTAR.buildUrl()));
				timingConfig.setBatchSize(ds.optInt("batchsize", 50));

				// DeathStar is set up here, during parsing, before the unit itself is stored in
				// onSuccess.
				DeathStar.getInstance().initialize(timingConfig);

			}

		}
		return result;
	}

	@Override
	public String getUrl() {
		String url = Endpoints.Endpoint.INIT.buildUrl();
		logger.debug("[9.6.6] INIT get request. Request URL: " + url);
		return url;
	}

	@Override
	public void onError(VolleyError error) {
		logger.logError("[9.6.5] Init job has given up hope. -_-", error);
		callback.onInitFailure();
	}

	@Override
	public void populateParams(EventParams eventParams) {
		eventParams.putAll(params.getMap());
	}

	@Override
	public void populateQueryParams(EventParams eventParams) {
		eventParams.putAll(params.getMap());
	}

	@Override
	public int getMethod() {
		return Method.GET;
	}

	@Override
	public void onSuccess(String response) {
		// Once a unit is ready the response is ignored and neither callback runs.
		if (!UnitManager.getInstance().isReady()) {
			try {
				JSONObject json = new JSONObject(response);
				String unit = json.optString("campaign_id");

				// An empty or missing campaign_id counts as failure and nothing is stored.
				if (StringUtils.isNullOrEmpty(unit)) {
					logger.info("[9.6.2] No theme id assigned");
					callback.onInitFailure();
					return;
				}
				UnitManager.getInstance().setExtraInfo(json.optString("random"));
				EngagementResult result = parseResponse(json);

				// Expiry, priority and offline come from the parsed result, with its defaults
				// where keys are absent.
				UnitManager.getInstance().setUnit(unit, result.getExpiry(), result.getPriority(),
						result.isOffline());

				UnitManager.getInstance().setEngagementUnits(result.getItems());

				// The beacons array may be absent, in which case null is passed on.
				BeaconManager.getInstance().loadBeacons(json.optJSONArray("beacons"));

				callback.onInitSuccess();
			} catch (JSONException e) {
				// Only the initial JSONObject parse can throw here; the opt getters return
				// defaults instead.
				logger.error("[9.6.1] Error in forming json out of server's response");
				callback.onInitFailure();
			}
		}
	}

	@Override
	public boolean isTrackable() {
		return true;
	}

	@Override
	public Priority getPriority() {
		return Priority.HIGH;
	}

	@Override
	public int getMaxRetries() {
		// With a limit of 3, the third failed attempt ends the retries and calls onError, which
		// reports failure.
		return 3;
	}

	@Override
	public String getRequestType() {
		return Endpoints.EventType.GGINIT.toString();
	}

	@Override
	public int getNetworkType() {
		return UnitManager.getInstance().isReady() ? 1:0;
	}

	public interface InitCallback {

		public void onInitSuccess();

		public void onInitFailure();
	}
}
