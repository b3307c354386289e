/*
 * Preloads video for every unit id in the agent context. Each unit's stored float JSON is parsed
 * into frame configs, which are cached under the float's id, and each frame that is not a web
 * frame has its URL handed to a VideoDownloader.
 */
package com.greedygame.android.core2;

import com.greedygame.android.adhead.FrameConfigCache;
import com.greedygame.android.adhead.FrameConfigParser;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.VastTracking.AdType;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.download.VideoDownloader;
import com.greedygame.android.query.EventDatabase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPreloader {

	private static Logger logger = Logger.getInstance();

	public static void downloadVideos() {

		for (String id : AgentContext.getInstance().getUnitIds()) {

			JSONObject floatJson = EventDatabase.getInstance().getFloatJson(id);
			if (floatJson != null) {
				String containerKey = floatJson.optString("id");
				JSONArray frames = floatJson.optJSONArray("frames");
				// Units with no frames are skipped, and nothing is cached for them.
				if (frames == null || frames.length() == 0) {
					continue;
				}
				List<EngagementConfig> frameConfigs = FrameConfigParser.parseFrames(frames);

				FrameConfigCache.setFrameConfigs(containerKey, frameConfigs);

				for (EngagementConfig config : frameConfigs) {
					if (config.getType() != AdType.WEB) {
						downloadVideo(config.getUrl());
					}
				}
			}
		}
	}

	private static void downloadVideo(String url) {
		logger.debug("[4.12.4] Downloading video for" + url);
		// Each URL gets its own downloader, which is started right away.
		new VideoDownloader(url).start();
	}
}
