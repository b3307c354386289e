package com.greedygame.android.adhead;

import com.greedygame.android.logging.Logger;
import com.greedygame.android.query.EventDatabase;

import java.util.HashMap;

class BannerCache {
    /*UnitID and the corresponding object*/
    private static HashMap<String, BannerContent> cache = new HashMap<String, BannerContent>();


    /*Returns a BannerContent object for a unit*/
    static BannerContent getOrCreate(String unitId) {
        BannerContent content = null;
        if (cache.containsKey(unitId)) {
            Logger.getInstance().info("[" + "0.5.0" + "]Banner content already cached: " + unitId);
            content = cache.get(unitId);
        } else { // create a Bannercontent for each unit only once
            Logger.getInstance().info("[" + "0.5.0" + "]Creating new Banner content for unit id : " + unitId);
            content = EventDatabase.getInstance().getBannerContent(unitId);
            // A unit without stored content is not cached, so it is looked up again next time.
            if (content != null) {
                cache.put(unitId, content);
            }

        }
        return content;
    }


}
