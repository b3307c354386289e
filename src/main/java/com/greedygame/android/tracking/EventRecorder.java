/*
 * Lazily created singleton that turns start, stop and float-ad events into EventRequest objects,
 * sends them, and logs each step.
 */
package com.greedygame.android.tracking;

import android.text.TextUtils;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.Endpoints.EventType;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.requests.EventRequest;

public class EventRecorder {
    private static EventRecorder instance = null;
    private Logger logger = Logger.getInstance();

    private EventRecorder() {
    }

    public static EventRecorder getInstance() {
        if (instance == null) {
            instance = new EventRecorder();
        }
        return instance;
    }

    /**
     * GGTag appears only in the log line and is not attached to the request; the unit id is set
     * only when it is non-empty.
     */
    private void recordEvent(EventType eventType, String GGTag, String unitId) {

        logger.info("[6.2] Recording event=" + eventType + ", name=" + GGTag + " " + unitId);
        EventRequest eventRequest = new EventRequest(eventType);

        if (!TextUtils.isEmpty(unitId)) {
            eventRequest.setUnitId(unitId);
        }
        eventRequest.send();

    }

    public void reportFloatAdEvent(EventType eventType, String unitId) {
        logger.info("[17.5] ReportEvent  : floatAdEvent : " + eventType);
        // The tag comes from AgentContext, not from the caller.
        recordEvent(eventType, AgentContext.getInstance().getTag(), unitId);
    }


    public void reportStart(String GGTag) {
        // A null tag becomes "", so the log line shows an empty name instead of "null".
        GGTag = (GGTag == null) ? "" : GGTag;
        // Start and stop events carry no unit id, so the request is sent without one.
        recordEvent(EventType.GGSTART, GGTag, null);
        logger.info("[17.1] DeathStarDB event : ggstart");
    }

    public void reportStop(String GGTag) {
        GGTag = (GGTag == null) ? "" : GGTag;
        recordEvent(EventType.GGSTOP, GGTag, null);
        logger.info("[17.2] DeathStarDB event : ggstop");
    }

}
