/*
 * Enums for video-ad tracking. Each enum that carries a string builds a static map from that
 * string to its constant, so fromValue is an exact, case-sensitive lookup that returns null for
 * unknown strings. quartilePercent turns an event name into a playback percentage by way of
 * VastEvent.
 */
package com.greedygame.android.core;

import java.util.HashMap;
import java.util.Map;

public class VastTracking {

    public static enum PlayerState {
        TRACKING, FINISHED, PAUSED, INITIALIZED, RESET;
    }

    /**
     * Full set of tracking event names; toString and getValue both give the string form.
     */
    public static enum TrackingEvent {

        FIRST_QUARTILE("firstQuartile"),
        MID_POINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        PROGRESS("progress"),
        MUTE("mute"),
        UNMUTE("unmute"),
        RESUME("resume"),
        CLOSE("close"),
        PAUSE("pause"),
        SKIP("skip"),
        LAUNCH("launch"),
        ERROR("error"),
        START("start"),
        CLICK("click"),
        IMPRESSION("impression"),
        CLOSE_LINEAR("closeLinear");

        /**
         * Filled by the static block below. That block must stay after this declaration: static
         * initializers run in textual order after the constants, so the null assignment here would
         * otherwise wipe the map.
         */
        private static Map<String, TrackingEvent> lookup = null;

        private final String value;

        static {
            lookup = new HashMap<String, TrackingEvent>();
            for (TrackingEvent s : values()) {
                lookup.put(s.value, s);
            }
        }

        private TrackingEvent(String value) {
            this.value = value;
        }

        public static TrackingEvent fromValue(String value) {
            return lookup.get(value);
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

    /**
     * A smaller event set, the one quartilePercent parses.
     */
    public static enum VastEvent {
        IMPRESSION("impression"),
        FIRST_QUARTILE("firstQuartile"),
        MID_POINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        CUSTOM("custom"),
        START("start");

        private static Map<String, VastEvent> lookup = null;

        static {
            lookup = new HashMap<String, VastEvent>();
            for (VastEvent s : values()) {
                lookup.put(s.value, s);
            }
        }

        private String value;

        private VastEvent(String value) {
            this.value = value;
        }

        public static VastEvent fromValue(String value) {
            return lookup.get(value);
        }

        public String toString() {
            return this.value;
        }
    }

    /**
     * Progress-point names, plus "custom".
     */
    public static enum QuartileEvent {

        FIRST_QUARTILE("firstQuartile"),
        MID_POINT("midpoint"),
        THIRD_QUARTILE("thirdQuartile"),
        COMPLETE("complete"),
        CUSTOM("custom");

        private static Map<String, QuartileEvent> lookup = null;

        private final String value;

        static {
            lookup = new HashMap<String, QuartileEvent>();
            for (QuartileEvent s : values()) {
                lookup.put(s.value, s);
            }
        }

        private QuartileEvent(String value) {
            this.value = value;
        }

        public static QuartileEvent fromValue(String value) {
            return lookup.get(value);
        }

        public String getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

    /**
     * Example: fromValue("video") gives VIDEO, while "Video" gives null.
     */
    public static enum AdType {
        VIDEO("video"),
        WEB("web");


        private static Map<String, AdType> lookup = null;

        private String value;

        static {
            lookup = new HashMap<String, AdType>();
            for (AdType s : values()) {
                lookup.put(s.value, s);
            }
        }

        private AdType(String value) {
            this.value = value;
        }

        public static AdType fromValue(String value) {
            return lookup.get(value);
        }

        public String toString() {
            return this.value;
        }
    }

    public static enum Dimension {
        WIDTH, HEIGHT
    }

    /**
     * String values "port", "land" and "auto" resolve back through fromValue.
     */
    public static enum Orientation {
        PORT("port"), LAND("land"), AUTO("auto");

        private static Map<String, Orientation> lookup = null;

        private final String value;

        static {
            lookup = new HashMap<String, Orientation>();
            for (Orientation s : values()) {
                lookup.put(s.value, s);
            }
        }

        private Orientation(String value) {
            this.value = value;
        }

        public static Orientation fromValue(String value) {
            return lookup.get(value);
        }

        @Override
        public String toString() {
            return this.value;
        }

    }

    /**
     * Example: "midpoint" gives 50 and "thirdQuartile" gives 75. "start" and "impression" both
     * give 1. "custom", any unknown name, a mismatched case such as "Midpoint", or null all give
     * -1.
     */
    public static int quartilePercent(String event) {
        VastEvent vastEvent = VastEvent.fromValue(event);
        if (vastEvent == VastEvent.FIRST_QUARTILE) {
            return 25;
        } else if (vastEvent == VastEvent.MID_POINT) {
            return 50;
        } else if (vastEvent == VastEvent.THIRD_QUARTILE) {
            return 75;
        } else if (vastEvent == VastEvent.START) {
            return 1;
        } else if (vastEvent == VastEvent.COMPLETE) {
            return 100;
        } else if (vastEvent == VastEvent.IMPRESSION) {
            return 1;
        }

        return -1;
    }
}
