/*
 * Collects request parameters shared by network calls and checks connectivity. getParamValue
 * resolves a key through the DeviceInfo and AppInfo caches before falling back to the current unit
 * or game id. addCommonParams feeds that lookup into a ParameterMap along with SDK, user agent and
 * flag values. Both read singletons, so results reflect whatever those hold at call time.
 */
package com.greedygame.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.DeviceInfo;
import com.greedygame.android.core.AppInfo;
import com.greedygame.android.core2.UnitManager;
import com.greedygame.android.network.ParameterMap;

/**
 * Class for http request utility methods
 */
public class RequestUtils {


    /**
     * Lookup order is DeviceInfo, then AppInfo, then the special keys theme_id and game_id.
     * The first non-empty value wins. A null or empty key, or no match, returns null.
     */
    public static String getParamValue(final String key) {


        if (!StringUtils.isNullOrEmpty(key)) {

            // Checked before AppInfo, so a key present in both caches takes the DeviceInfo value.
            String cached = DeviceInfo.getInstance().getCachedValue(key);
            if (!StringUtils.isNullOrEmpty(cached))
                return cached;

            cached = AppInfo.getInstance().getCachedValue(key);
            if (!StringUtils.isNullOrEmpty(cached))
                return cached;

            // Reached only when neither cache had a value, so a cached theme_id takes precedence
            // over the current unit.
            if (key.equals("theme_id")) {
                return UnitManager.getInstance().getCurrentUnit();
            }

            if (key.equals("game_id")) {
                return AgentContext.getInstance().getGameId();
            }
        }

        return null;
    }


    public static void addCommonParams(final ParameterMap params) {
        if (params == null)
            return;

        // These six keys go through getParamValue and so get its cache order and fallbacks.
        params.put("advid", getParamValue("advid"));
        params.put("ai5", getParamValue("ai5"));
        params.put("ai", getParamValue("ai"));
        params.put("deviceid", getParamValue("deviceid"));
        params.put("uuid", getParamValue("uuid"));
        params.put("appv", getParamValue("appv"));
        params.put("sdkv", AppInfo.getInstance().getSdkVersion());
        // sdkn is read from the AppInfo cache alone, skipping DeviceInfo.
        params.put("sdkn", AppInfo.getInstance().getCachedValue("sdkn"));
        params.put("http.useragent", System.getProperty("http.agent"));
        params.put("Accept", "application/json; charset=utf-8");

        // debug, game_engine and random are added only when set; otherwise those keys are absent.
        if (AgentContext.getInstance().debugEnabled)
            params.put("debug", "1");

        if (!StringUtils.isNullOrEmpty(AgentContext.getInstance().gameEngine))
            params.put("game_engine", AgentContext.getInstance().gameEngine);

        if (!StringUtils.isNullOrEmpty(UnitManager.getInstance().getExtraInfo()))
            params.put("random", UnitManager.getInstance().getExtraInfo());

    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting also gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
