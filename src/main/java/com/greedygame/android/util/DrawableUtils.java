package com.greedygame.android.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableUtils {

    /**
     * Loads a drawable resource on every API level.
     * @param context Context - Context Object
     * @param resId int - Id of the drawable resource
     * @return Returns the drawable
     */
    public static Drawable getDrawable(Context context, int resId) {
        // Context.getDrawable exists from API 21; older levels use the Resources method, which is
        // deprecated from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(resId);
        } else {
            return context.getResources().getDrawable(resId);
        }
    }
}
