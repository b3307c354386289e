// Stand-in for Google Mobile Ads' InterstitialAd: a load succeeds at once on the main looper; a
// show prints one line, is recorded in `shown`, and closes at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAd {
    /** the ad unit id of every interstitial shown in this process, in order */
    public static final List<String> shown = Collections.synchronizedList(new ArrayList<String>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private volatile boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** like the real ad, a show without a loaded ad does nothing */
    public void show() {
        if (!loaded) {
            return;
        }
        System.out.println("interstitial shown: " + adUnitId);
        shown.add(adUnitId);
        loaded = false;
        if (listener != null) {
            // Closes at once; onAdOpened, which the real ad calls, never comes.
            listener.onAdClosed();
        }
    }
}
