package com.greedygame.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.greedygame.android.core.VastTracking;

public class DisplayUtils {


    /**
     * A value of -1 means not measured yet. These are filled by updateMetrics, and percentOfScreen
     * sets the width and height.
     */
    public static float density = -1;
    public static int screenWidth = -1;
    public static int screenHeight = -1;


    /**
     * Converts DP Units to Pixel Units
     * @param context Context - Context Object
     * @param dp float - The value in DP to be converted
     * @return Returns value in pixels
     */
    public static float dpToPx(Context context, float dp) {
        Resources resource;
        DisplayMetrics metrics;

        resource = context.getResources();
        metrics = resource.getDisplayMetrics();

        return (metrics.density * dp);
    }

    /**
     * Converts alpha value [0-1] to hex string
     * @param alpha float - value of alpha
     * @return String - hex form of provided alpha value
     */
    static public String toHexAlpha(float alpha) {

        // The result is truncated, not rounded, so 0.5 gives 127 (#7F). Alpha outside 0 to 1 is
        // not clamped, and negative input gives eight hex digits.
        return String.format("#%02X", (int)(alpha*255));
    }


    /**
     * percent is applied to height when dimension is HEIGHT, e.g. 25 on 1920 gives 480. This
     * call also overwrites the shared screenWidth and screenHeight.
     */
    public static int percentOfScreen(int percent, VastTracking.Dimension dimension, Activity activity){

        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics, from API 17, includes the system decorations. getMetrics gives the
        // smaller usable area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        }
        else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        return dimension== VastTracking.Dimension.HEIGHT?screenHeight*percent/100:screenWidth*percent/100;
    }

    /**
     * Update screen dimension metrics - screen dimensions, pixel density
     */
    public static void updateMetrics(DisplayMetrics metrics) {
        if (metrics == null)
            return;

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
