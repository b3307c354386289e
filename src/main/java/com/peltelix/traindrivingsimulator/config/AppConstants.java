/*
 * Holds mutable static settings shared across the app: the display title and its fallback, the
 * store and privacy links, and the numeric app id.
 */
package com.peltelix.traindrivingsimulator.config;

import java.util.ArrayList;

public class AppConstants {

    public static String appTitle = "Train Driving Simutation";
    public static String appTitleFallback = "Train Driving Simutation";
    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.peltelix.traindrivingsimulator&hl=en";
    public static String developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Publisher";
    public static String privacyUrl = "http://privacy-policy.example/";
    /**
     * Sent as the app_id form field when TokenUploader posts the device token.
     */
    public static int appId = 8;
    public static ArrayList<String> items = new ArrayList<String>();
    public static String emptyText = "";

}
