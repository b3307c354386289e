// Stand-in for the Facebook Audience Network's InterstitialAd: a load succeeds at once on the main
// looper; a show prints one line, is recorded in `shown`, and is dismissed at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAd implements Ad {
    /** the placement id of every interstitial shown in this process, in order */
    public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** like the real ad, a show without a loaded ad does nothing */
    public void show() {
        if (!loaded) {
            return;
        }
        System.out.println("facebook interstitial shown: " + placementId);
        shown.add(placementId);
        loaded = false;
        if (listener != null) {
            // Dismissed at once; onInterstitialDisplayed, which the real ad calls, never comes.
            listener.onInterstitialDismissed(this);
        }
    }
}
