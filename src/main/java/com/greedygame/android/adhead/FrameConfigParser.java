package com.greedygame.android.adhead;

import android.text.TextUtils;

import com.greedygame.android.core.VastTracking.AdType;
import com.greedygame.android.core.VastTracking.Orientation;
import com.greedygame.android.core.VastTracking.QuartileEvent;
import com.greedygame.android.core.VastTracking.TrackingEvent;
import com.greedygame.android.engagement_window.model.DisplayOptions;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.ExtendedEngagementConfig;
import com.greedygame.android.engagement_window.model.ExtendedExtras;
import com.greedygame.android.engagement_window.model.Extras;
import com.greedygame.android.engagement_window.model.PageEngagementConfig;
import com.greedygame.android.engagement_window.model.Placement;
import com.greedygame.android.engagement_window.model.Resource;
import com.greedygame.android.engagement_window.model.RewardInfo;
import com.greedygame.android.engagement_window.model.ViewSettings;
import com.greedygame.android.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that would help in parsing the json file that is returned to create the frames. It would handle parsing
 * for both the video and web frames. Rest all other types of frames are black listed from the banner.
 */

public class FrameConfigParser {
    private static Logger logger = Logger.getInstance();

    /**
     * Populates the {@link com.greedygame.android.engagement_window.model.EngagementConfig} by
     * parsing from the json file.
     *
     * @param frame  The frame which is to be parsed.
     * @param config The JSON object which contains the frame config.
     * @return The frame after parsing the json file.
     */

    private static EngagementConfig fillFrame(EngagementConfig frame, JSONObject config) {

        frame.withId(config.optString("id"));
        // A missing "type" key falls back to WEB. Unknown strings are passed to AdType.fromValue
        // as they are.
        AdType adType = AdType.fromValue(config.optString("type", AdType.WEB.toString()));
        frame.withType(adType);
        frame.withUrl(config.optString("url"));
        frame.setAction(config.optString("action"));
        // Video frames never get clear_history from JSON and keep whatever EngagementConfig
        // defaults to. For other types, a missing "clear_history" means true.
        if (adType != AdType.VIDEO) {
            frame.setClearHistory(config.optBoolean("clear_history", true));
        }
        // parseProperties checks frame.getType(), so withType must run before this line.
        frame.withExtras(parseProperties(frame, config.optJSONObject("properties")));
        // Only video frames keep tracking resources; without "resources" they stay null.
        JSONArray resources = config.optJSONArray("resources");
        if (frame instanceof PageEngagementConfig && resources != null) {
            ((PageEngagementConfig) frame).setResources(parseResources(resources));
        }
        frame.setSettings(parseStyle(config.optJSONObject("style")));
        JSONObject nextObject = config.optJSONObject("next");
        // Every frame gets a RewardInfo, even when "next" is absent. The name and placement are
        // filled in only when "next" is present.
        RewardInfo rewardInfo = new RewardInfo();
        if (nextObject != null) {
            rewardInfo.setName(nextObject.optString("id"));
            JSONObject placementObj = nextObject.optJSONObject("launch_mode");
            Placement placement = new Placement();
            if (placementObj != null) {
                // With no "type" the placement kind is COMPLETE. With no "after" the threshold is
                // 0.
                placement.setKind(QuartileEvent.fromValue(placementObj.optString("type", QuartileEvent.COMPLETE.toString())));
                placement.setThresholdSeconds(placementObj.optInt("after"));
            }
            rewardInfo.setPlacement(placement);
        }
        frame.setReward(rewardInfo);

        return frame;
    }


    /**
     * Finds the frame configuration for the reward from the list of the frames. However if the frame is
     * not found in the list, the call returns from by a null.
     *
     * @param unitId Id of the unit.
     * @param frame Frame name.
     * @return The frame after searching.
     */

    public static EngagementConfig findNextFrame(String unitId, String frame) {
        // This is an empty list when the cache was never filled, and null for a unit that has no
        // entry. Both cases end in the not-found branch.
        List<EngagementConfig> configs = FrameConfigCache.getFrameConfigs(unitId);
        if (configs != null) {
            for (int i = 0; i < configs.size(); i++) {
                EngagementConfig nextConfig = configs.get(i);
                // The first config whose title matches is returned. frame must be non-null or this
                // call throws.
                if (frame.equals(nextConfig.getId())) {
                    logger.info("[0.6.3] " + unitId + " has nextConfiguration");
                    return nextConfig;
                }
            }
        }
        logger.info("[0.6.3] No nextConfiguration for " + unitId);
        return null;
    }

    /**
     * Finds the frame using the frame id from the passed frame arraylist.
     * @param frames List of the frames.
     * @param frameId The frame id to be searched for.
     * @return The frame via searching it from the list.
     */
    static EngagementConfig findFrameById(List<EngagementConfig> frames, String frameId) {
        // frames must be non-empty, and every title must be non-null.
        for (int i = 0; i < frames.size(); i++) {
            EngagementConfig config = frames.get(i);
            if (config.getId().equals(frameId)) {
                logger.info("[0.6.4] Returning Entry frame with frame id " + frameId);
                return config;
            }
        }

        // When no title matches, the first frame is used instead of null. An empty list throws
        // IndexOutOfBoundsException.
        logger.info("[0.6.4] Entry frame not available in the list, returning 0th element");
        return frames.get(0);
    }

    /**
     * Parses the json and returns the video / web frame configuration. However it does so after considering
     * the mandatory parts to be sure.
     *
     * @param frame The json object which has parsed.
     * @return The EngagementConfig.
     */
    private static EngagementConfig parseFrame(JSONObject frame) {
        EngagementConfig EngagementConfig = null;

        String typeSt = frame.optString("type");
        String idSt = frame.optString("id");
        String urlSt = frame.optString("url");

        // A frame is accepted only when type, id and url are all non-empty. Types other than VIDEO
        // or WEB also leave this null, so parseFrames drops the frame.
        if(!TextUtils.isEmpty(typeSt) && !TextUtils.isEmpty(idSt) && !TextUtils.isEmpty(urlSt)) {
            // VIDEO frames are always built as PageEngagementConfig. FloatAdView casts to that
            // type based on this.
            if (typeSt.equals(AdType.VIDEO.toString()))
                EngagementConfig = new PageEngagementConfig();

            else if (typeSt.equals(AdType.WEB.toString()))
                EngagementConfig = new ExtendedEngagementConfig();

            if (EngagementConfig != null)
                EngagementConfig = fillFrame(EngagementConfig, frame);
        } else {
            logger.error("[0.6.1] Mandatory values not received for the frame");
        }
        return EngagementConfig;
    }

    public static List<EngagementConfig> parseFrames(JSONArray arr) {
        // The list is presized to the input length. Its size can only be smaller, because rejected
        // frames are skipped.
        List<EngagementConfig> frameConfigs = new ArrayList<EngagementConfig>(arr.length());
        logger.info("[0.6.0] getFrameConfigurationsList frame JsonArray size " + arr.length());
        for (int i = 0; i < arr.length(); i++) {
            // Entries that fail validation are dropped without error. The output keeps the input
            // order.
            EngagementConfig frame = parseFrame(arr.optJSONObject(i));
            if (frame != null) {
                frameConfigs.add(frame);
            }
        }
        logger.info("[0.6.0] getFrameConfigurationsList valid frame size " + frameConfigs.size());

        return frameConfigs;
    }

    /**
     * Parses the properties from json for both the video and web frame configurations.<br/>
     * For videoframe configuration :<br/>
     *
     * <ul>
     * <li>Checks if the player is locked or not.</li>
     * <li>Checks if the player is muted or not.</li>
     * <li>Checks if the player is fullscreen or not</li>
     * <li>Checks if the player is repeatable or not.</li>
     * <li>Parses the duration of the video and accordingly decides if we auto close the video or not.</li>
     * <li>Checks if the player is closeable or not.</li>
     * <li>Checks if the player should the progress bar.</li>
     * <li>Set the title of the video.</li>
     * </ul>
     *
     * @param frame The frame configuration which ahs been parsed.
     * @param properties The properties for the frame configuration.
     * @return The extras for the frame configuration.
     */

    private static Extras parseProperties(EngagementConfig frame, JSONObject properties) {

        Extras extras;

        // Only VIDEO frames get ExtendedExtras with display options. Every other type gets a plain
        // Extras, and "properties" is ignored.
        if (frame.getType() == AdType.VIDEO) {
            extras = new ExtendedExtras();
            if (properties != null) {
                JSONObject player = properties.optJSONObject("video");
                DisplayOptions displayOptions = new DisplayOptions();
                if (player != null) {
                    displayOptions.setLocked(player.optBoolean("auto_finish", true));
                    displayOptions.setAutoReplay(player.optBoolean("replay", false));
                    displayOptions.setReset(player.optBoolean("reset", false));
                    displayOptions.setSkippable(player.optBoolean("skip", false));
                    String duration = player.optString("progress");
                    // "50%" gives delay 50 in percent. "30" gives delay 30, not in percent. An empty or
                    // missing value leaves both unset.
                    if (!TextUtils.isEmpty(duration)) {
                        if (duration.contains("%")) {
                            // A non-numeric value such as "abc%" throws NumberFormatException. The
                            // exception is not caught here, so it escapes through parseFrame and
                            // parseFrames.
                            int percentage = Integer.parseInt(duration.substring(0, duration.indexOf("%")));
                            displayOptions.setDelay(percentage);
                            displayOptions.setDelayInPercent(true);
                        } else {
                            displayOptions.setDelay(Integer.parseInt(duration));
                            displayOptions.setDelayInPercent(false);
                        }
                    }
                    displayOptions.setCloseable(player.optBoolean("duration", true));
                    displayOptions.setProgressBarShown(player.optBoolean("progress_bar", true));
                    displayOptions.setTitle(player.optString("title"));
                }
                ((ExtendedExtras) extras).setDisplayOptions(displayOptions);
            }
        } else {
            extras = new Extras();
        }
        return extras;
    }

    /**
     * Parses the tracking resources of a video frame. Each entry gives its tracking event in
     * "kind", the URLs to request in "urls" and, for the progress event, the threshold in
     * "status".
     *
     * @param array The json array of the resources.
     * @return The resources in the input order.
     */
    private static List<Resource> parseResources(JSONArray array) {
        List<Resource> resources = new ArrayList<Resource>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            Resource resource = new Resource();
            resource.setKind(TrackingEvent.fromValue(object.optString("kind")));
            resource.setStatus(object.optInt("status", -1));
            List<String> urls = new ArrayList<String>();
            JSONArray urlArray = object.optJSONArray("urls");
            if (urlArray != null) {
                for (int j = 0; j < urlArray.length(); j++) {
                    urls.add(urlArray.optString(j));
                }
            }
            resource.setUrls(urls);
            // An unknown kind is dropped, as the frames read every resource's kind.
            if (resource.getKind() != null) {
                resources.add(resource);
            }
        }
        return resources;
    }

    /**
     * Parses the json for style which is to be applied for framing the view.
     *
     * @param style The json object which contains the style.
     * @return The View settings generated via parsing and applied on them.
     */
    private static ViewSettings parseStyle(JSONObject style) {

        // With no "style" object, the ViewSettings constructor defaults apply, not the fallback
        // values below.
        ViewSettings settings = new ViewSettings();
        if(style != null) {
            settings.setHeight(style.optInt("height", 100));
            settings.setWidth(style.optInt("width", 100));
            settings.setMarginBottom(style.optInt("margin_bottom", 5));
            settings.setMarginTop(style.optInt("margin_top", 5));

            settings.setMarginRight(style.optInt("margin_right", 5));
            settings.setMarginLeft(style.optInt("margin_left", 5));

            // optDouble returns a double, so the float fallback is widened and then narrowed back.
            settings.setOpacity((float) style.optDouble("opacity", 0.51f));

            settings.setOutsideClose(style.optBoolean("outside_close", false));
            settings.setCrossButton(style.optBoolean("cross_button", true));
            // A missing orientation falls back to AUTO.
            settings.setAlignment(Orientation.fromValue(style.optString("orientation", Orientation.AUTO.toString())));
        }

        return settings;
    }

}
