/*
 * Checks permissions against the agent context: hasPermission asks the context about one
 * permission, and getMissingPermissions runs it over a fixed list of coarse location and external
 * storage write. hasLocationPermission accepts either location grant.
 */
package com.greedygame.android.core2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.greedygame.android.agent.AgentContext;

import java.util.ArrayList;

public class PermissionManager {
	
	private static PermissionManager instance;
	
	private ArrayList<String> requiredPermissions = new ArrayList<String>();
	
	private PermissionManager(){
		requiredPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
	
	public static PermissionManager getInstance(){
		if(instance == null) instance = new PermissionManager();
		return instance;
	}
	
	public boolean hasPermission(String permission){
		
		boolean success = false;

		Context context = AgentContext.getContext();
		// With no agent context yet, every permission reads as not granted.
		if(context != null){
			success = (context.checkCallingOrSelfPermission(permission) 
					== PackageManager.PERMISSION_GRANTED);
		}
		return success;
	}
	
	/**
	 * Returns a new list on each call, empty when all are granted.
	 */
	public ArrayList<String> getMissingPermissions(){
		ArrayList<String> missings = new ArrayList<String>();
		
		for(String perm: requiredPermissions){
			if(!hasPermission(perm))
				missings.add(perm);
		} 
		
		return missings;
	}
	
	/**
	 * Either coarse or fine location is enough.
	 */
	public boolean hasLocationPermission(){
		return (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
				|| hasPermission(Manifest.permission.ACCESS_FINE_LOCATION));
	}
}
