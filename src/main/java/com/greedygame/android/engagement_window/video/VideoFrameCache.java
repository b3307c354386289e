/*
 * Keeps one VideoFrame per ad id in a static map. A frame is built and started on the first
 * request, and later requests return that same frame.
 */
package com.greedygame.android.engagement_window.video;

import com.greedygame.android.engagement_window.model.PageEngagementConfig;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.util.FileUtils;

import java.util.HashMap;

public class VideoFrameCache {

    private static VideoFrameCache instance;
    /**
     * Keyed by ad id, not URL, so a later call with the same id returns the first frame even for a
     * different config.
     */
    private static HashMap<String, VideoFrame> cache = new HashMap<>();
    private static Logger logger = Logger.getInstance();


    private VideoFrameCache() {
        logger = Logger.getInstance();
    }

    public static VideoFrameCache getInstance() {
        if (instance == null) {
            instance = new VideoFrameCache();
        }
        return instance;
    }

    /**
     * Synchronized on the instance, so calls through the singleton check and fill the map one at a
     * time.
     */
    public synchronized VideoFrame getOrCreate(PageEngagementConfig ad, String adId) throws Exception {

        VideoFrame player;
        String url = ad.getUrl();
        if (cache.containsKey(adId)) {
            logger.debug("[4.12.0] Returning VideoFrame for url " + url);
            player = cache.get(adId);
        } else {
            logger.debug("[4.12.0] Creating VideoFrame for url " + url);
            player = new VideoFrame(ad, adId);
            // Loops only when the video file is cached locally; getVideoPlayer also reloads
            // playback.
            player.getVideoPlayer().setLooping(FileUtils.isVideoCached(url));
            cache.put(adId, player);
        }
        return player;
    }
}
