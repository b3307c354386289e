/*
 * The btype 1 beacon. After each finished tick, BaseBeacon calls send, which builds one options
 * object describing the run and sends a BeaconRequest to each configured URL. When the beacon
 * expires, it stores itself in EventDatabase as an EventData. That event's type is
 * BEACON_EXPIRED_EVENT, its body carries the current theme id, and its creation time is the moment
 * of expiry.
 */
package com.greedygame.android.beacon;

import android.text.TextUtils;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.query.EventDatabase;
import com.greedygame.android.requests.BeaconRequest;
import com.greedygame.android.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SessionBeacon extends BaseBeacon {

    private final Logger logger;
    private long expiredAt;

    public SessionBeacon(JSONObject config) {
        super(config);
        logger = Logger.getInstance();
    }

    @Override
    public void send() {
        // One options object is built per send and shared by every request in the loop below.
        JSONObject options = new JSONObject();
        try {
            // BaseBeacon calls send before it increments the run count, so the first send reports
            // "0", the second "1", and so on.
            options.put("repeat_count", getRunCount());
            options.put("start_time", getStartTime());
            options.put("tick", getTick());
            options.put("check_tick", getCheckTick());
            // This is the whole URL list as one string in ArrayList form, for example "[a, b]",
            // not the single URL of each request.
            options.put("url", getUrls());
            options.put("bid", Integer.toString(getBid()));
            options.put("btype", this.getClass().getSimpleName());
            options.put("session_end", System.currentTimeMillis());

            options.put("activity", AgentContext.getInstance().getActivityName());

            // Echo is added only when it is non-empty, so a missing echo key adds no entry.
            if (!TextUtils.isEmpty(getEcho())) {
                options.put("echo", getEcho());
            }
            options.put("verbosity", getVerbosity());
            options.put("use_header", getUseHeader());
            options.put("theme_id", UnitManager.getInstance().getCurrentUnit());
            // One new request per URL, each carrying the same options and params and the
            // use_header flag as its low-verbosity setting.
            for (int i = 0; i < getUrlCount(); i++) {
                BeaconRequest request = new BeaconRequest();
                /*Options include the parameters for VERBOSITY , times called , ECHO ,URL etc*/
                request.setOptions(options);
                request.setLowVerbosity(getUseHeader());
                request.setKeys(getParams());
                request.setUrl(getUrl(i));
                request.send();
                logger.info("[" + "2.2.0" + "] SessionBeacon time period complete: runCount " + getRunCount() + " and ID : " + getBid());
            }
        } catch (JSONException ex) {
            logger.logError("[" + "2.2.0" + "] Error in SessionBeacon JSON Creation ", ex);
        }
    }

    @Override
    public void reportRun(long remainingTime, int runCount) {
        // Called by BaseBeacon.pause with the time left in the current run; here it only logs.
        logger.debug("[" + "2.2.1" + "] Beacon " + getBid() + " has run " + runCount + " times and shall last for " + remainingTime);
    }

    @Override
    public void onExpire() {
        // Recorded before adding the event, because getCreatedAt() returns this value.
        expiredAt = System.currentTimeMillis();
        logger.info("[" + "2.2.2" + "] Adding deathstar event DB BEACON Expired");
        EventDatabase.getInstance().insertEvent(this);
    }


    @Override
    public String getRequestType() {
        return Endpoints.EventType.BEACON_EXPIRED_EVENT.toString();
    }

    @Override
    public String getRequestBody() {
        JSONObject json = new JSONObject();
        String unitID = UnitManager.getInstance().getCurrentUnit();
        // When there is no current unit, the body is "{}".
        if (!StringUtils.isNullOrEmpty(unitID)) {
            try {
                json.put("theme_id", unitID);
            } catch (JSONException e) {
                logger.logError("[" + "2.2.3" + "] JSONEx while adding theme_id to extras", e);
            }
        }
        return json.toString();
    }

    @Override
    public int getNetworkType() {
        // This event always reports network type 0.
        return 0;
    }

    @Override
    public long getCreatedAt() {
        return expiredAt;
    }


}
