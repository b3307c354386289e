/*
 * Builds the on-screen placement and frame setup of one ad unit from a stored JSON record. The
 * constructor turns dp sizes into pixels, turns percentage coordinates into a pixel centre that is
 * kept on screen, and stores the top-left corner. It also loads the unit's frame configs and picks
 * the entry frame. For a web entry frame it sets the external flag when the URL has external=1 or
 * does not start with "http". cacheFrames later preloads the video frames and the non-external web
 * frames, using the same external rule.
 */
package com.greedygame.android.adhead;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.VastTracking;
import com.greedygame.android.engagement_window.model.Dimensions;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.PageEngagementConfig;
import com.greedygame.android.engagement_window.video.VideoFrameCache;
import com.greedygame.android.engagement_window.web.WebFrameFactory;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.util.DisplayUtils;
import com.greedygame.android.util.FileUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Stores and obtains the necessary information for the Adhead service
 */

public final class BannerContent {
    /**
     * The position is held as the top-left corner in pixels, not the centre; the constructor and
     * setPosition both subtract half the size.
     */
    private int unitX;
    private int unitY;
    private int width;
    private int height;
    private String unitId;
    private String localPath;
    /**
     * Stays false unless the entry frame is a web frame whose URL counts as external.
     */
    private boolean external;
    private EngagementConfig entryFrame;
    private List<EngagementConfig> frames;

    /* Takes an advertising unitID together
     * with the JSON response from a query and exposes
     * important information.
     */
    public BannerContent(String unitID, JSONObject data) {
        logger.debug("[" + "0.1.0" + "] Banner Content overloaded constructor call ");
        /*The unit ID of the currently viewed page*/
        this.unitId = unitID;
        /*The local file path of the banner*/
        this.localPath = data.optString("localpath", "");
        Context context = AgentContext.getContext();


        // Width and height are in dp, and x and y are percentages of the screen size.
        Dimensions layout = parseLayout(data);
        int widthDp = layout.getWidth();
        int heightDp = layout.getHeight();
        // A zero or missing width or height falls back to a 100dp square, so a partial size is
        // never used.
        if (heightDp == 0 || widthDp == 0) {
            this.height = Math.round(DisplayUtils.dpToPx(context, 100.0f));
            this.width = Math.round(DisplayUtils.dpToPx(context, 100.0f));
        } else {
            this.width = Math.round(DisplayUtils.dpToPx(context, widthDp));
            this.height = Math.round(DisplayUtils.dpToPx(context, heightDp));
        }

        logger.debug("[" + "0.1.2" + "] BannerContent initialized with height: " + this.height + ", width: " + this.width +
                " after computation");

        /*Fetch the unit position (in percentage of the screen) from the json*/
        double xPos = layout.getWidthRatio();
        double yPos = layout.getHeightRatio();

        logger.debug("[" + "0.1.3" + "] Banner Context has retrieved a value of x: " + xPos + ", y : " + yPos + " from the json supplied");
        // Example: with x=95 on a 1080px-wide screen, the centre is 1026px. A missing x or y gives
        // NaN, which the int cast turns into 0.
        unitX = (int) (xPos * DisplayUtils.screenWidth * 0.01);
        unitY = (int) (yPos * DisplayUtils.screenHeight * 0.01);

        /*Reset, if the position endangers the view to go outside the screen*/
        int xMax = DisplayUtils.screenWidth - this.width / 2;
        int xMin = this.width / 2;

        int yMax = DisplayUtils.screenHeight - this.height / 2;
        int yMin = this.height / 2;

        // Example: a 200px-wide view with its centre at 1026 is limited to xMax 980, so its left
        // edge is 880 and its right edge lands on 1080. If the view is wider than the screen, xMin
        // is larger than xMax. The lower limit is applied last and wins, so the left edge is 0.
        unitX = unitX <= xMax ? unitX : xMax;
        unitX = unitX >= xMin ? unitX : xMin;

        unitY = unitY <= yMax ? unitY : yMax;
        unitY = unitY >= yMin ? unitY : yMin;

        /*Reset, making(unitX, unitY) the view center*/
        unitX = unitX - this.width / 2;
        unitY = unitY - this.height / 2;

        logger.debug("[" + "0.1.4" + "] Banner content unitX: " + unitX + ", unitY: " + unitY);

        // Frames come from FrameConfigCache for this unit id, and cacheFrames iterates this same
        // list.
        frames = FrameConfigCache.getFrameConfigs(unitId);
        logger.info("[" + "0.1.9" + "] List of configurations for unit id " + frames.size());
        if (frames.size() > 0) {
            // The entry_frame key of the record picks the starting frame; a missing key gives an
            // empty id.
            entryFrame = FrameConfigParser.findFrameById(frames, data.optString("entry_frame"));

            // If no frame matches the entry_frame id, findFrameById gives the first frame, so
            // entryFrame is never null here.
            if (entryFrame.getType() == VastTracking.AdType.WEB) {
                String mUri = entryFrame.getUrl();
                String param = Uri.parse(mUri).getQueryParameter("external");
                // A URL without the http prefix, such as a market or custom scheme link, counts as
                // external even without the query parameter.
                if ((param != null && param.equals("1")) || !((mUri.startsWith("http") || (mUri.startsWith("https"))))) {
                    external = true;
                } else {
                    external = false;
                }
            }
        } else {
            logger.info("[" + "0.1.8" + "] No valid Frame Configurations from the server");
        }
        logger.debug("[" + "0.1.8" + "] Banner content external status : " + external);
    }

    /**
     * Returns the layout of the whole view
     */
    private Dimensions parseLayout(JSONObject data) {


        // optInt gives 0 for a missing key, which triggers the 100dp fallback in the constructor.
        Dimensions dimensions = new Dimensions();
        dimensions.setWidth(data.optInt("width"));
        dimensions.setHeight(data.optInt("height"));
        dimensions.setWidthRatio(data.optDouble("x"));
        dimensions.setHeightRatio(data.optDouble("y"));
        return dimensions;
    }

    /**
     * Returns the mimeType of the file.
     *
     * @param filePath path of the file.
     */
    static String getMimeType(String filePath) {

        String extension = FileUtils.getFileExtension(filePath);
        Logger.getInstance().info("[" + "0.1.6" + "] Mime type extension : " + extension);
        // The extension is lowercased because MimeTypeMap lookups use lowercase extensions; an
        // unknown extension yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    void setPosition(int x, int y) {
        // The x and y given are the centre in pixels. Unlike the constructor, no clamping to the
        // screen is done here.
        this.unitX = x - this.width / 2;
        this.unitY = y - this.height / 2;
    }

    boolean isExternal() {
        return external;
    }

    public int getUnitX() {
        return unitX;
    }

    int getUnitY() {
        return unitY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getUnitId() {
        return unitId;
    }

    String getLocalPath() {
        return localPath;
    }

    EngagementConfig getEntryFrame() {
        return entryFrame;
    }

    /*Caches all frame configs of this unit*/
    void cacheFrames() throws Exception {
        // Video frames are preloaded through VideoFrameCache and non-external web frames through
        // WebFrameFactory. Frames of other types are skipped.
        if (frames != null) {
            logger.info("[" + "0.1.7" + "] Caching all the frames for " + unitId);
            for (EngagementConfig config : frames) {
                if (config.getType() == VastTracking.AdType.VIDEO) {
                    VideoFrameCache.getInstance().getOrCreate((PageEngagementConfig) config, unitId);
                } else if (config.getType() == VastTracking.AdType.WEB) {
                    // External web frames are opened outside, so they are not cached
                    String mUri = config.getUrl();
                    String param = Uri.parse(mUri).getQueryParameter("external");
                    if ((param != null && param.equals("1")) || !((mUri.startsWith("http") || (mUri.startsWith("https"))))) {
                    } else {
                        WebFrameFactory.getInstance().getOrCreateFrame(config, unitId);
                    }
                }
            }
        }
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so logger is
     * already set when the constructor logs.
     */
    private Logger logger = Logger.getInstance();

}
