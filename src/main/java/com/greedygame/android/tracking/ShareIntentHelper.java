/*
 * Routes a link by its URI scheme. fb, twitter and whatsapp links go to helpers that target a
 * specific package, while market and all other links open through a plain ACTION_VIEW intent.
 * Every intent is started from AgentContext's context with FLAG_ACTIVITY_NEW_TASK. Missing-app
 * failures are logged instead of thrown, except in the fb path.
 */
package com.greedygame.android.tracking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.logging.Logger;

/**
 *
 * Opens links; fb, twitter and whatsapp links go to their apps.
 */
public class ShareIntentHelper {

    public static void openLink(String link) {
        Uri linkUri = Uri.parse(link);
        if ("fb".equals(linkUri.getScheme())) {
            openFacebook(link);
        } else if ("twitter".equals(linkUri.getScheme())) {
            openTwitter(link);
        } else if ("whatsapp".equals(linkUri.getScheme())) {
            openWhatsapp(link);
        } else if ("market".equals(linkUri.getScheme())) {

            final Intent goToMarket = new Intent(Intent.ACTION_VIEW, linkUri);
            // NEW_TASK is needed because the context used to start the activity need not be an
            // Activity.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                AgentContext.getContext().startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Logger.getInstance().logError("[6.4.4]No app for market link", e);
            }
        } else {

            // Android's default BrowserApp
            final Intent defaultIntent = new Intent(Intent.ACTION_VIEW, linkUri);
            defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                AgentContext.getContext().startActivity(defaultIntent);
            } catch (ActivityNotFoundException e) {
                Logger.getInstance().logError("[6.4.6]No app for link", e);
            }
        }

    }

    /**
     *
     * Opens the link in the Facebook app, or its href parameter elsewhere if the app is missing or disabled.
     */
    private static void openFacebook(String appLink) {

        final PackageManager packageManager = AgentContext.getContext().getPackageManager();

        final Intent fbIntent = new Intent(Intent.ACTION_VIEW);
        final Uri facebookUri = Uri.parse(appLink);
        try {
            // Throws NameNotFoundException when the package is absent; an installed but disabled
            // package is handled separately below.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana",
                    0);
            if (applicationInfo.enabled) {
                // Pinning the package makes only that app receive the original fb link.
                fbIntent.setData(facebookUri);
                fbIntent.setPackage("com.facebook.katana");
            } else {

                // open a Facebook url in a generic browser if the native client
                // app isn't enabled
                fbIntent.setData(Uri.parse(facebookUri.getQueryParameter("href")));
                Logger.getInstance().info("[6.4.0]Facebook not installed");
            }

        } catch (PackageManager.NameNotFoundException ex) {

            // Facebook application is not installed.
            fbIntent.setData(Uri.parse(facebookUri.getQueryParameter("href")));
            Logger.getInstance().info("[6.4.1]Facebook not installed");
        }

        fbIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the market and default branches, this start has no ActivityNotFoundException
        // catch around it.
        AgentContext.getContext().startActivity(fbIntent);
    }


    /**
     * Open twitter.
     */
    private static void openTwitter(String url) {
        try {
            // The result is unused; the call only checks that the package exists, and throws if it
            // does not.
            AgentContext.getContext().getPackageManager().getPackageInfo("com.twitter.android", 0);
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setPackage("com.twitter.android");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AgentContext.getContext().startActivity(i);
        } catch (Exception e) {
            // Any failure, including a missing package, only logs; there is no browser fallback
            // for twitter links.
            Logger.getInstance().logError("[6.4.2]Twitter not installed", e);
        }
    }


    /**
     * open whatsapp : whatsapp://send_text link : share message
     */
    private static void openWhatsapp(String url) {

        // Links without "send_text" only produce a debug log, which is printed only when debug
        // mode is on.
        if (url.contains("send_text")) {
            try {
                // Presence check only; if the package is missing, nothing is sent.
                AgentContext.getContext().getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);

                // Text after "send_text" and one separator character
                String message = url.substring(url.indexOf("send_text") + "send_text".length() + 1, url.length());
                final Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                whatsappIntent.setType("text/plain");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AgentContext.getContext().startActivity(whatsappIntent);


            } catch (PackageManager.NameNotFoundException ex) {
                Logger.getInstance().logError("[6.4.5]Whatsapp not installed", ex);
            }
        } else {
            // Logged at debug level, so this stays silent unless Logger debug mode is enabled.
            Logger.getInstance().debug("[6.4.3]Engagement whatsapp message not available");
        }

    }
}
