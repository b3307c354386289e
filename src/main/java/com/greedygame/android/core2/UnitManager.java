/*
 * Tracks the current ad unit and where its files live. The constructor picks external or internal
 * storage once, looks for a debug unit, and purges expired units from EventDatabase and disk.
 * setUnit then records the unit key with its expiry, priority and offline flag and checks whether
 * the unit is already cached; saveUnit stores it if not. Path methods build the unit folder from
 * the key or, when a debug unit exists, from the debug folder, which then overrides the key
 * everywhere.
 */
package com.greedygame.android.core2;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.engagement_window.model.CreativeContent;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.query.EventDatabase;
import com.greedygame.android.tracking.EventRecord;
import com.greedygame.android.tracking.PrefsStore;
import com.greedygame.android.util.FileUtils;
import com.greedygame.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnitManager {

	/**
	 * Default expiry until setUnit replaces it; because the field is static, the last value set is
	 * what saveUnit records.
	 */
	private static long expiryMillis = 7889238000L;
	private static int priority;

	private String unitKey;
	private String extraInfo;

	/**
	 * These are static, so they hold across calls; setUnit recomputes cached and markReady sets
	 * both true.
	 */
	private static boolean cached = false;
	private static boolean ready = false;

	private boolean useExternalStorage = false;

	private static UnitManager instance = null;
	private Context context = null;

	private final EventDatabase unitStore;
	private final PrefsStore prefs;

	private List<CreativeContent> engagementUnits = new ArrayList<CreativeContent>();

	private static String debugUnitName;
	private static boolean persistent = false;

	private UnitManager(){

		context = AgentContext.getContext();

		unitStore = EventDatabase.getInstance();
		prefs = PrefsStore.getInstance();

		// External storage is used only with write permission and a mounted card; every path below
		// follows this one choice.
		useExternalStorage = PermissionManager.getInstance().hasPermission(
				Manifest.permission.WRITE_EXTERNAL_STORAGE) && Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState());

		debugUnitName = findDebugUnit();

		// Units whose expiry is before now lose their folder first, then all their rows are
		// deleted in one call.
		final ArrayList<EventRecord> expiredThemes = unitStore.getExpiredThemes(System.currentTimeMillis());
		final ArrayList<String> ids = new ArrayList<String>();

		for(final EventRecord record: expiredThemes){
			removeUnitFiles(record.getThemeId(), record.getRandomId());
			ids.add(String.valueOf(record.getId()));
		}

		unitStore.deleteThemes(ids);
	}

	public static synchronized UnitManager getInstance(){

		if(instance == null) instance = new UnitManager();

		return instance;
	}

	/**
	 * File errors are logged and swallowed, and the saved theme_id is cleared in every case.
	 */
	private synchronized void removeUnitFiles(String appKey, String unitId){

		try{
			final String folderName = "greedygame/units/" + appKey + "-" + unitId;

			File dir = null; 
			if(useExternalStorage) 
				dir = context.getExternalFilesDir(folderName);
			else
				dir = new File(context.getFilesDir(), folderName);

			if(dir != null && dir.exists()){
				FileUtils.deleteRecursively(dir);
			}
		}catch(Exception e){
			Logger.getInstance().logError("[6.1.0] Exception in reading file storage", e);
		}

		prefs.removeValue("theme_id");
	}

	/**
	 * The first entry of the debug folder names the debug unit; File.list gives no fixed order, so
	 * with several entries any one may win.
	 */
	private String findDebugUnit(){
		String path = FileUtils.getDirectoryPath(context, "greedygame/units/debug", 
				useExternalStorage);
		if(!StringUtils.isNullOrEmpty(path)){
			File file = new File(path);
			String[] list = file.list();
			if(list != null && list.length > 0){
				debugUnitName = list[0];
				return list[0];
			}
		}
		return null;
	}

	public void setExtraInfo(String data){
		extraInfo = data;
	}

	public void setUnit(String unitKey, long expiry, int priority, boolean offline){

		this.unitKey = unitKey;
		UnitManager.priority = priority;
		expiryMillis = expiry;
		persistent = offline;

		if(!StringUtils.isNullOrEmpty(this.unitKey)){

			// The key is split at its first '-': "abc-12-x" gives key "abc" and label "12-x"; a
			// key without '-' makes substring throw.
			final int index = this.unitKey.indexOf('-');
			final String key = this.unitKey.substring(0, index);
			final String label = this.unitKey.substring(index + 1, this.unitKey.length());

			cached = unitStore.isThemeCached(key, label, getUnitPath());

			// When the unit is not cached, rows for it saved under a different path are dropped,
			// and one other stored variant of the same key, if any, is deleted with its files and
			// ads.
			if(!cached){
				unitStore.removePathMismatchTheme(key, label, getUnitPath());
				EventRecord record = unitStore.getOtherRandomTheme(key, label);
				if(record != null){
					removeUnitFiles(record.getThemeId(), record.getRandomId());
					unitStore.deleteThemeAndAds(record.getId());
				}
			}

		}
	}

	public void setEngagementUnits(List<CreativeContent> engagementUnits) {
		this.engagementUnits = engagementUnits;
	}

	/**
	 * Joins the unit folder with the parent of path and passes the name separately: unitKey "k-1"
	 * and path "img/a.png" give folder units/k-1/img and name a.png. Returns null when no unit is
	 * set outside debug mode.
	 */
	public String getFilePath(String path) throws Exception{

		StringBuilder sb = new StringBuilder();

		if(isDebugMode()){
			sb.append("greedygame/units/debug");
			sb.append(File.separator);
			sb.append(debugUnitName);
		}else {

			if(StringUtils.isNullOrEmpty(unitKey)) return null;

			sb.append("greedygame/units");
			sb.append(File.separator);
			sb.append(unitKey);
		}

		File file = new File(path);
		if(!StringUtils.isNullOrEmpty(file.getParent())){
			sb.append(File.separator);
			sb.append(file.getParent());
		}

		return FileUtils.getStoragePath(context, sb.toString(), file.getName(), 
				useExternalStorage);
	}

	// A unit found in the debug folder takes the place of the downloaded one
	public boolean isDebugMode(){
		return !StringUtils.isNullOrEmpty(debugUnitName);
	}

	public String getExtraInfo(){
		return extraInfo;
	}

	public String getCurrentUnit(){

		if(isDebugMode()) return debugUnitName;
		if(StringUtils.isNullOrEmpty(unitKey)) return null;

		return unitKey;
	}

	/**
	 * Switches to the stored offline unit; marking it cached means a later saveUnit inserts
	 * nothing.
	 */
	public void markReady(){
		cached = true;
		unitKey = unitStore.getOfflineThemeKey();
		ready = true;
	}

	public boolean isReady(){
		return ready;
	}

	public void saveUnit(){

		// Units that are already cached are not inserted again; otherwise unitKey must be set and
		// contain '-'.
		if(!cached){
			final int index = unitKey.indexOf('-');
			final String key = unitKey.substring(0, index);
			final String label = unitKey.substring(index + 1, unitKey.length());

			EventRecord record = new EventRecord();
			record.setThemeId(key);
			record.setRandomId(label);
			record.setTimestamp(expiryMillis);
			record.setOffline(persistent);
			record.setPriority(priority);
			record.setPath(getUnitPath());

			unitStore.insertTheme(record);
		}
	}

	public String getUnitPath(){
		String path = null;
		if(isDebugMode()){
			path = "greedygame/units/debug/"+debugUnitName;
		}else if(!StringUtils.isNullOrEmpty(unitKey)){
			path = "greedygame/units/"+ unitKey;
		}

		if(path != null)
			path =  FileUtils.getDirectoryPath(context, path, useExternalStorage);

		return path;
	}

	public String getDisplayName(){

		if(!StringUtils.isNullOrEmpty(debugUnitName)) return debugUnitName;		
		if(StringUtils.isNullOrEmpty(unitKey)) return null;

		return unitKey;
	}

	public boolean isCached(){
		return cached;
	}

	public boolean hasPendingUnits(){
		return unitStore.hasOfflineTheme();
	}

	public List<CreativeContent> getEngagementUnits() {
		return engagementUnits;
	}
}
