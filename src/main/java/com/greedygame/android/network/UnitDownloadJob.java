/*
 * Downloads the files for a set of creatives and reports progress to a JobListener. The
 * constructor sorts the contents into native and float lists and sets their totals. startJobs
 * walks both lists: units that are skipped or already on disk count as done right away, and
 * downloaders are started for the rest, whose callbacks feed the shared counters. onComplete fires
 * once both counters reach their totals; the first failure calls onFailure and drops the listener,
 * so every later callback is ignored.
 */
package com.greedygame.android.network;

import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.engagement_window.model.ContentType;
import com.greedygame.android.engagement_window.model.CreativeContent;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.download.FloatAdJob;
import com.greedygame.android.download.NativeUnitDownloader;
import com.greedygame.android.query.EventDatabase;
import com.greedygame.android.util.FileUtils;
import com.greedygame.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnitDownloadJob {

	private String currentId;

	/**
	 * Only contents whose id is in these lists are downloaded; the others count as finished.
	 */
	private List<String> floatUnitIds,nativeUnitIds;

	private List<CreativeContent> floatUnits = new ArrayList<CreativeContent>();
	private List<CreativeContent> nativeUnits = new ArrayList<CreativeContent>();

	private int nativeTotalCount,floatTotalCount,nativeDownloaded,floatDownloaded;
	private JobListener listener = null;
	private Logger logger;

	public UnitDownloadJob(List<CreativeContent> contents, List<String> floatAdsIds,List<String> nativeAdsIds, JobListener listener) {

		this.floatUnitIds = floatAdsIds;
		this.nativeUnitIds = nativeAdsIds;

		// Contents of any other type are ignored and do not count toward the totals.
		for (CreativeContent content : contents) {
			if (content.getContentType() == ContentType.FLOAT) {
				floatUnits.add(content);
			}else if(content.getContentType() == ContentType.NATIVE){
				nativeUnits.add(content);
			}
		}

		this.listener = listener;
		logger = Logger.getInstance();
		nativeTotalCount = nativeUnits.size();
		floatTotalCount = floatUnits.size();
		nativeDownloaded = 0;
		floatDownloaded = 0;
	}


	public void startJobs() {

		for(CreativeContent content : nativeUnits){

			try {

				final JSONObject json = new JSONObject(content.getContent());
				String url = json.getString("url");
				String id = json.optString("id");
				final NativeJobCallback callback = new NativeJobCallback();

				logger.info("[9.5.6] NativeUnitJob Starting with id from server"+id);

				if(!nativeUnitIds.contains(id)){
					logger.info("[9.5.7] NativeUnitJob not done since unit id is not in the current list of unit ids : "+id);
					callback.onNativeJobDone(true);
					continue;
				}

				// A file already at the unit path counts as done with no download.
				File unitFile = new File(UnitManager.getInstance().getFilePath(id));
				if(unitFile.exists()){
					callback.onNativeJobDone(true);
				}else{
					new NativeUnitDownloader(id, url, callback).start();
				}

			} catch (JSONException e) {
				// Any parse or path error reports failure, which ends the whole job.
				e.printStackTrace();
				new NativeJobCallback().onNativeJobDone(false);
			} catch (Exception e) {
				e.printStackTrace();
				new NativeJobCallback().onNativeJobDone(false);
			}

		}

		for(CreativeContent content : floatUnits){

			try {

				final JSONObject json = new JSONObject(content.getContent());
				String url = json.getString("url");
				// currentId is a field, overwritten on each pass of this loop.
				currentId = json.optString("id");

				logger.info("[9.5.8] FloatUnitJob Starting with id from server"+currentId);

				if(!floatUnitIds.contains(currentId)){
					logger.info("[9.5.9] FloatAdJob not done since unit id is not in the list"+currentId);
					onFloatJobDone(null,null);
					continue;
				}

				// With no url there is nothing to fetch, so the float JSON itself is stored as the
				// unit.
				if(StringUtils.isNullOrEmpty(url)){
					onFloatJobDone(currentId, json.toString());
					logger.debug("[9.5.3] FloatAdJob with no creatives completed"+currentId);
				}else{
					json.put("localpath", UnitManager.getInstance().getFilePath(currentId 
							+ "." + FileUtils.getFileExtension(url)));
					new FloatAdJob(content, new FloatJobCallback()).start();
				}

			}catch (JSONException e) {
				// A float that cannot be parsed still counts as done, so the job can finish.
				onFloatJobDone(null,null);
				logger.info("[9.5.4] Empty floatAdJob from response, incrementing download count "+e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts one float as done and stores it when both id and unit are given; nothing happens once
	 * the listener is gone.
	 */
	private void onFloatJobDone(String id, String unit){

		if(listener != null){

			floatDownloaded++ ;

			// null when the unit was skipped or could not be parsed
			if(id != null && unit != null){
				EventDatabase.getInstance().insertFloatAd(UnitManager.getInstance().getDisplayName(), id, unit);
			}

			if(floatDownloaded >= floatTotalCount &&  nativeDownloaded >= nativeTotalCount){
				listener.onProgress(100);
				logger.info("[9.1.2] " +
						"floatTotalCount = "+floatTotalCount+",downloaded = "+floatDownloaded+"progress");
				listener.onComplete();
			}else{

				// Progress is the share of both kinds that is done: with 1 of 2 floats and 1 of 2
				// natives, 2*100/4 gives 50.
				int progress = (floatDownloaded+nativeDownloaded)*100 /
						(floatTotalCount+nativeTotalCount);
				listener.onProgress(progress);
				logger.info("[9.1.2] " +
						"floatTotalCount = "+floatTotalCount+", downloaded = "+floatDownloaded+"progress"+progress);
			}
		}
	}

	public class NativeJobCallback {
		public void onNativeJobDone(boolean success){

			// A failed native job calls onFailure once and clears the listener; a success is
			// counted like a float, with the same rules for 100 and for progress.
			if( success && listener != null){

				nativeDownloaded++ ;

				if(nativeDownloaded >= nativeTotalCount &&  floatDownloaded >= floatTotalCount){
					listener.onProgress(100);
					logger.info("[9.1.1] " +
							"nativeTotalCount = "+nativeTotalCount+", downloaded = "+nativeDownloaded+", baseJobState = "+success);
					listener.onComplete();
				}else{

					int progress = (floatDownloaded+nativeDownloaded)*100 /
							(nativeTotalCount+floatTotalCount);
					listener.onProgress(progress);
					logger.info("[9.1.1] " +
							"nativeTotalCount = "+nativeTotalCount+", downloaded = "+nativeDownloaded+", baseJobState = "+success+"progress"+progress);
				}
			}else if(listener != null){
				listener.onFailure();
				listener = null;
			}

		}

	}

	/**
	 * Forwards float downloads: success goes through onFloatJobDone, and an error ends the job
	 * like a native failure.
	 */
	private class FloatJobCallback implements FloatAdJob.Listener{

		@Override
		public void onError() {

			logger.info("[9.1.3] Error in downloading float killing listener");
			if(listener != null){	
				listener.onFailure();
				listener = null;
			}
		}

		@Override
		public void onComplete(String id, String unit) {
			UnitDownloadJob.this.onFloatJobDone(id,unit);
		}
	}

	/**
	 * onProgress receives whole percentages; onComplete follows a call with 100.
	 */
	public interface JobListener{
		public void onProgress( int progress );
		public void onComplete();
		public void onFailure();
	}
}
