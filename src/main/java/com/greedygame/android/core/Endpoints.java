/*
 * Holds the API base URL and enums for endpoint paths, session states and event names.
 * Endpoint.buildUrl joins the current base URL, the session id from AgentContext and the path, so
 * changing baseUrl through setBaseUrl affects every URL built afterwards. EventType.toString gives
 * the name used in requests.
 */
package com.greedygame.android.core;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.util.StringUtils;

public class Endpoints {

    public static enum Endpoint {
        INIT("init"),
        EVENTS("events"),
        HIT("hit"),
        DEATHSTAR("deathstar"),
        BEACON("beacon"),
        DELIVERY("delivery"),
        FLOAT("float");

        private final String path;

        private Endpoint(final String path) {
            this.path = path;
        }

        /**
         * Example: base URL B and session "abc123" give B + "/abc123/events" for EVENTS. Returns
         * null while no session id exists.
         */
        public String buildUrl() {
            AgentContext ctx = AgentContext.getInstance();
            String sessionId = ctx.getSessionId();

            if (StringUtils.isNullOrEmpty(sessionId)) {
                return null;
            } else {
                return baseUrl + "/" + sessionId + "/" + path;
            }

        }

        @Override
        public String toString() {
            return path;
        }
    }

    public static enum SessionState {
        INITIALISED,
        RUNNING,
        PAUSED,
        CANCELLED,
        EXPIRED,
        COMPLETE;
    }

    public static enum EventType {
        GGINIT("gginit"),
        GGSTART("ggstart"),
        GGSTOP("ggstop"),
        GG_ADOPEN("gg_adopen"),
        HIT("hit"),
        GG_ADCLOSE("gg_adclose"),
        GG_ADINIT("gg_adinit"),
        GG_CACHED("gg_cached"),
        GG_DOWNLOADED("gg_downloaded"),
        GG_ADCLICK("gg_adclick"),
        /**
         * Sent as "referrer"; the constant's own spelling differs from that name.
         */
        GG_REFFERER("referrer"),
        BEACON_SESSION("beacon_session"),
        DEATHSTAR("deathstar"),
        CUSTOM("custom"),
        FLOAT("float"),
        BEACON_EXPIRED_EVENT("beacon_expired"),
        TRACKER("tracker"),
        REDIRECT("redirect");

        private final String eventName;

        private EventType(String s) {
            this.eventName = s;
        }

        public String toString() {
            return this.eventName;
        }
    }

    /**
     * Public, static and mutable; read through getBaseUrl when building endpoint and referrer
     * URLs.
     */
    public static String baseUrl = "http://api.adsdk.example/v1.6";

    public static String getBaseUrl() {
        return Endpoints.baseUrl;
    }

    public static void setBaseUrl(String url) {
        Endpoints.baseUrl = url;
    }


}
