/*
 * Handles two kinds of broadcast. For the install-referrer action it URL-decodes the "referrer"
 * extra, splits it into key/value pairs, adds the app's bundle id, and sends the result as a
 * referrer event. It then passes the decoded string to the shared observable. For the custom
 * broadcast action it hands the intent to CommandHandler. Either way, onReceive first initializes
 * AgentContext from the application context if that has not happened yet.
 */
package com.greedygame.android.agent;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.greedygame.android.core.AppInfo;
import com.greedygame.android.core.Endpoints;
import com.greedygame.android.network.EventParams;
import com.greedygame.android.requests.EventRequest;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.core2.CommandHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Observable;
import java.util.Set;

@SuppressLint("NewApi")
public class GreedyRefReceiver extends BroadcastReceiver {

    /**
     * Does nothing when the extra is absent. Example: the extra
     * "utm_source%3Dads%26utm_medium%3Dcpc" decodes to "utm_source=ads&utm_medium=cpc", which
     * yields the pairs "referrer" -> "utm_source=ads" and "utm_medium" -> "cpc".
     */
    private void processReferrer(Intent intent) {
        EventParams params = new EventParams();
        String referral = intent.getStringExtra("referrer");
        String decoded = null;

        if (referral != null) {
            try {
                decoded = URLDecoder.decode(referral, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException exception) {
                Logger.getInstance().logError("[1.1.1] Referrer decode error : " + exception.toString(), exception);
            }
            if (decoded != null) {
                try {
                    Logger.getInstance().info("[1.1.2] ref " + decoded);
                    // Prefixing the base URL gives Uri a hierarchical URL, so its query methods
                    // can split the decoded text; the first pair's value ends up under the key
                    // "referrer".
                    Uri uri = Uri.parse(Endpoints.getBaseUrl() + "?referrer=" + decoded);
                    Set<String> keys = uri.getQueryParameterNames();
                    String value;
                    for (String key : keys) {
                        value = uri.getQueryParameter(key);
                        params.put(key, value);
                        Logger.getInstance().info("[1.1.3] Key= " + key + ", value= " + value);
                    }

                } catch (Exception exception) {
                    Logger.getInstance().logError("[1.1.2] Referrer key error : ", exception);
                }
            }
            params.put("package_name", AppInfo.getInstance().getBundleId());

            EventRequest eventRequest = new EventRequest(Endpoints.EventType.GG_REFFERER);
            eventRequest.setExtras(params);
            eventRequest.send();

            // Observers receive null when decoding failed.
            observable.notifyObservers(decoded);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            Logger.getInstance().info("[1.1.0] Referrer Intent null");
        } else {
            Logger.getInstance().info("[1.1.0] Broadcast Received " + intent.getAction() + " from " + context.getPackageName());

            if (!AgentContext.initialized) {
                AgentContext.init(context.getApplicationContext());
            }

            // The referrer action is matched case-sensitively, while the custom action below is
            // matched ignoring case.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                processReferrer(intent);
            } else if (intent.getAction().equalsIgnoreCase("com.greedygame.broadcast")) {
                CommandHandler handler = CommandHandler.getInstance();
                handler.handleCommand(intent);
            }


        }


    }

    /**
     * Static, so every receiver instance notifies the same observers.
     */
    private final static ChangeAlwaysObservable observable = new ChangeAlwaysObservable();

    /**
     * Observable.notifyObservers only notifies when hasChanged is true, and setChanged is
     * protected; returning true here makes every notifyObservers call reach the observers.
     */
    private static class ChangeAlwaysObservable extends Observable {
        @Override
        public boolean hasChanged() {
            return true;
        }

    }

}
