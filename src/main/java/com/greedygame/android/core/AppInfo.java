/*
 * Gathers facts about the host app and the SDK into one lazily built singleton. The constructor
 * stores SDK version and build name under "sdkv" and "sdkn", then fills "bundle" and "appv"
 * through their getters. It also calls getAccountNames and getInstalledPackages but discards their
 * results, so those two are recomputed on every call and never cached. getCachedValue reads the
 * map directly. getBundleId and getAppVersion check it first and store their value on a miss.
 * Every lookup goes through AgentContext.getContext().
 */
package com.greedygame.android.core;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Patterns;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core2.PermissionManager;
import com.greedygame.android.logging.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Host app and SDK facts, gathered once when the singleton is built and cached as strings
 * under short keys.
 */
public class AppInfo {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppInfo instance = null;

    /**
     * Keys present here are "sdkv", "sdkn", "bundle" and "appv"; "appv" is absent if the package
     * lookup failed.
     */
    private HashMap<String, String> cache = new HashMap<>();

    private AppInfo() {
        cache.put("sdkv", getSdkVersion());
        cache.put("sdkn", getBuildName());
        // getAppVersion would call getBundleId on its own anyway, so this order only means
        // "bundle" is cached first.
        getBundleId();
        getAppVersion();
        getAccountNames();
        getInstalledPackages();
    }

    /**
     * Return device instance
     */
    public static synchronized AppInfo getInstance() {
        // The static synchronized method means concurrent first callers still build only one
        // instance.
        if (instance == null)
            instance = new AppInfo();
        return instance;
    }

    /**
     * Falls back to "-1" when the resource is missing, because getIdentifier then returns 0 and
     * getString(0) throws, which the catch swallows.
     */
    private String getBuildName() {
        String devInfoSdkBuild = "-1";
        try {
            devInfoSdkBuild = AgentContext.getContext().getResources()
                    .getString(AgentContext.getContext().getResources().getIdentifier("greedygame_jenkins_build", "string",
                            AgentContext.getContext().getPackageName()));
        } catch (Exception e) {
            // Do nothing.
        }

        return devInfoSdkBuild;
    }

    /**
     * Returns null for any key never stored, for example "appv" after a failed version lookup.
     */
    public String getCachedValue(String key) {
        return cache.get(key);
    }

    /**
     * Get bundleID of host app.
     */
    public synchronized String getBundleId() {
        String bundleId;
        // Once cached, the package name is never read again from the context.
        if (cache.containsKey("bundle")) {
            bundleId = cache.get("bundle");
        } else {
            bundleId = AgentContext.getContext().getPackageName();
            cache.put("bundle", bundleId);
        }
        return bundleId;
    }

    /**
     * Get app version of host app.
     */
    public synchronized String getAppVersion() {
        // Stays null, and nothing is cached, when the lookup throws, so the next call tries again.
        String appVersion = null;
        if (cache.containsKey("appv")) {
            appVersion = cache.get("appv");
        } else {
            try {
                PackageInfo packageInfo = AgentContext.getContext().getPackageManager().getPackageInfo(getBundleId(),
                        0);
                // For versionCode 12 and versionName "1.4" this yields "12:1.4".
                appVersion = packageInfo.versionCode + ":" + packageInfo.versionName;
                cache.put("appv", appVersion);
            } catch (PackageManager.NameNotFoundException ex) {
                Logger.getInstance().logError("[3.6.0] Exception while retrieving versioncode", ex);
            }
        }
        return appVersion;
    }

    /**
     * Return account list of device
     */
    public JSONArray getAccountNames() {

        JSONArray jsonAccounts = null;
        // Returns null rather than an empty array, so callers can tell "no permission" apart from
        // "no matching accounts".
        if (!PermissionManager.getInstance().hasPermission(Manifest.permission.GET_ACCOUNTS)) {
            return null;
        }
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(AgentContext.getContext());
        Account[] accounts = accountManager.getAccounts();

        jsonAccounts = new JSONArray();
        Set<String> alreadyAdded = new HashSet<>();
        for (Account a : accounts) {
            // Keeps only names that match the email pattern, in the order the AccountManager
            // returns them; a repeated name is added once.
            if (emailPattern.matcher(a.name).matches() && !alreadyAdded.contains(a.name)) {
                alreadyAdded.add(a.name);
                jsonAccounts.put(a.name);
            }
        }
        return jsonAccounts;
    }

    /**
     * Return installed packages list
     */
    public synchronized String[] getInstalledPackages() {

        // Null on any failure; otherwise the array length equals the number of applications
        // returned.
        String packages[] = null;
        try {

            List<ApplicationInfo> applications = AgentContext.getContext().getPackageManager()
                    .getInstalledApplications(PackageManager.GET_META_DATA);

            packages = new String[applications.size()];

            int i = 0;
            for (ApplicationInfo appInfo : applications) {
                packages[i] = appInfo.packageName;
                i++;
            }

        } catch (Exception ex) {
            Logger.getInstance().logError("[14.1.2] SDK warning", ex);
            packages = null;
        }

        return packages;
    }

    /**
     * Same lookup as getBuildName but for another resource, also giving "-1" when it is absent.
     */
    public String getSdkVersion() {
        String devInfoSdkv = "-1";
        try {
            devInfoSdkv = AgentContext.getContext().getResources()
                    .getString(AgentContext.getContext().getResources().getIdentifier("greedygame_sdk_verison", "string",
                            AgentContext.getContext().getPackageName()));
        } catch (Exception e) {
            // Do nothing.
        }
        return devInfoSdkv;
    }
}
