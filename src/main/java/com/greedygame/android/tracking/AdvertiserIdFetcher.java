/*
 * Reads the advertising id from Google Play services each time it is asked, logs it, and returns
 * it.
 */
package com.greedygame.android.tracking;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.logging.Logger;

/**
 * Reads the advertiser id from Google Play services.
 */

public class AdvertiserIdFetcher {

    public String getAdvertiserId() {

        String advertiserId = null;
        try {
            advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(AgentContext.getContext()).getId();
            Logger.getInstance().info("[6.8.0] Advertiser ID : " + advertiserId);

        } catch (Exception ex) {
            Logger.getInstance().logError("[6.8.1] Exception getting Advertiser ID", ex);
            advertiserId = null;
        }
        return advertiserId;
    }

}
