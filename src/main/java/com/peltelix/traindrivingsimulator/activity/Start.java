/*
 * Hosts the game's full-screen 3D view and wires several ad sources around it. onCreate sets up
 * the Rajawali surface with a TrackRenderer, creates and starts loading two Google interstitials,
 * installs the GreedyGame agent and starts two background downloads. The agent install also adds
 * the floating ad view and prepares a third interstitial. onPause saves sound flags, the screen
 * index and renderer progress to shared preferences, and onResume reads them back and requests a
 * float ad, so this state round-trips through each pause. Load and show requests for the main
 * interstitial and the float ad go through Handler messages, and the back key drives screen
 * changes through the renderer's touch handler.
 */
package com.peltelix.traindrivingsimulator.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.peltelix.traindrivingsimulator.R;

import org.rajawali3d.surface.RajawaliSurfaceView;

public class Start extends Activity {
    /**
     * Assigned in onCreate before initGreedyGame runs, because initGreedyGame reads the content
     * resolver through it.
     */
    public static Context context;
    public RajawaliSurfaceView surfaceView;
    /**
     * Created in onCreate; savePreferences, loadPreferences and onKeyDown all dereference it, so
     * they rely on onCreate having run first.
     */
    TrackRenderer renderer;
    static final String[] unitIds = {
            "unit-1900", "unit-1901", "unit-1923"
    };
    /**
     * Static; assigned by initGreedyGame and stopped by exitApp.
     */
    protected static com.greedygame.android.agent.AdAgent agent;
    /**
     * Created by prepareInterstitialAd; loadInterstitialAd dereferences it without a null check,
     * so a LoadHandler message must only follow that creation, as prepareInterstitialAd arranges.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd reloadingInterstitial;
    private com.google.android.gms.ads.InterstitialAd loopingInterstitial;
    /**
     * Each handler ignores the message contents; sending any message, as the request methods do
     * with 0, runs the matching load or show step when the handler's queue reaches it.
     */
    Handler interstitialShowHandler = new ShowHandler();
    Handler floatAdHandler = new FloatHandler();
    Handler interstitialLoadHandler = new LoadHandler();
    /**
     * Null until addAdHead runs from initGreedyGame; savePreferences calls removeAd on it.
     */
    com.greedygame.android.adhead.FloatAdView adHead = null;

    /**
     * Finishes this activity after starting BackActivity, so back on screen 1 replaces the game
     * rather than stacking on top of it.
     */
    private void openBackActivity() {
        startActivity(new Intent(this, BackActivity.class));
        finish();
    }

    /**
     * Runs on the main thread via LoadHandler. Skips loading when the ad is already loaded. The
     * listener is set after loadAd each time.
     */
    private void loadInterstitialAd() {

        if (!interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new StartAdListener(this));
        }
    }

    /**
     * Shows only an ad that has finished loading; any exception is printed and swallowed, so a
     * failing show does not escape the handler.
     */
    private void showInterstitialAd() {

        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();

            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    private void showFloatAd() {

        // adAvailable is a static flag on AdAvailabilityListener, the listener handed to
        // AdAgent.install; the float ad is shown only while it is true.
        if (AdAvailabilityListener.adAvailable) {
            try {
                adHead.showAd("float-1711");

            } catch (Exception e) {
                System.out.println("factch !~~~~~~~~~~~~~~" + e.toString());
            }
        }
    }

    /**
     * Builds a new instance on every call, and onResume calls it, so each resume starts a fresh
     * load; of the listener callbacks only onError acts, logging the message.
     */
    private void loadFacebookInterstitial() {

        facebookInterstitial = new com.facebook.ads.InterstitialAd(
                this,
                getResources().getString(R.string.fb_interstitial));

        facebookInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }


            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                Log.d("sdv", error.getErrorMessage());

            }

        });

        // Load a new interstitial.
        facebookInterstitial.loadAd();
    }

    /**
     * Does nothing until the load started by loadFacebookInterstitial has completed.
     */
    private void showFacebookInterstitial() {

        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
        }

    }

    /**
     * When its listener's onAdClosed callback fires, this ad requests a new load, so a fresh ad
     * follows each cycle.
     */
    private com.google.android.gms.ads.InterstitialAd createReloadingInterstitial() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                loadReloadingInterstitial();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            ;
        });
        return interstitial;
    }

    /**
     * Requires createReloadingInterstitial to have assigned reloadingInterstitial first, which
     * onCreate ensures by its order.
     */
    private void loadReloadingInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        reloadingInterstitial.loadAd(adRequest);
    }

    private void showReloadingInterstitial() {
        if (reloadingInterstitial != null && reloadingInterstitial.isLoaded()) {
            reloadingInterstitial.show();

        }
    }

    /**
     * Its onAdLoaded callback shows the ad immediately, so showing is driven by the listener rather
     * than by callers.
     */
    private com.google.android.gms.ads.InterstitialAd createLoopingInterstitial() {
        com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                // The looping ad appears as soon as the request from onCreate completes; its
                // onAdClosed is empty, so closing it starts no new load.
                showLoopingInterstitial();
            }

        });
        return interstitial;
    }

    /**
     * Requires createLoopingInterstitial to have assigned loopingInterstitial first.
     */
    private void loadLoopingInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        loopingInterstitial.loadAd(adRequest);
    }

    private void showLoopingInterstitial() {
        if (loopingInterstitial != null && loopingInterstitial.isLoaded()) {
            loopingInterstitial.show();

        }
    }


    /**
     * Attaches the float view over the layout set in onCreate; if AgentNotInitializedException is
     * raised, it is printed and adHead stays created but unattached.
     */
    void addAdHead() {

        adHead = new com.greedygame.android.adhead.FloatAdView(this);
        System.out.println("GreedyGame Sample activePath ");
        try {

            addContentView(adHead, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

        } catch (com.greedygame.android.exceptions.AgentNotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog has only a title and one Ok button whose listener does nothing, so pressing it
     * simply closes the dialog.
     */
    void showAlert(String message) {
        new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                .setTitle(message).setNeutralButton("Ok", new DismissListener())
                .show();
    }

    /**
     * Returns false for every action and performs nothing.
     */
    class AgentListener implements com.greedygame.android.agent.ActionListener {
        @Override
        public boolean onActionPerformed(String requestForAd, String adType) {
            return false;
        }
    }

    /**
     * Runs install, setActionListener, init and startSession before addAdHead, since attaching the
     * float view can fail with AgentNotInitializedException; the main interstitial load is then
     * queued.
     */
    void initGreedyGame() {

        agent = com.greedygame.android.agent.AdAgent.install(this,
                new AdAvailabilityListener());
        agent.setActionListener(new AgentListener());
        agent.init(this, false);
        agent.startSession();

        System.out.println("ggAgent.init");

        addAdHead();
        prepareInterstitialAd();

        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        System.out.println("Android ID :- " + android_id);
    }

    class DismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * System.exit ends the process without later lifecycle callbacks such as onPause, so
     * savePreferences does not run on this path.
     */
    public void exitApp() {

        agent.stopSession(this);
        SoundPlayer.stopAll();
        System.exit(0);
    }

    /**
     * Called from onPause. When currentIndex is 2, setScreen(10) runs before currentIndex is read
     * for saving.
     */
    void savePreferences() {

        if (2 == SoundPlayer.currentIndex)
            renderer.touchHandler.setScreen(10);
        SoundPlayer.stopAll();
        // loadPreferences must read these same keys with the same types, or the typed getters
        // throw ClassCastException.
        SharedPreferences pref = getSharedPreferences("X", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("a", SoundPlayer.currentIndex);
        edit.putBoolean("b", SoundPlayer.soundEnabled);
        edit.putBoolean("c", SoundPlayer.musicEnabled);
        edit.putBoolean("hl", renderer.showHelp);

        edit.putInt("d", renderer.missionIndex);
        edit.putInt("e", renderer.challengesDone);
        edit.putFloat("f", renderer.totalDistance);

        // commit writes synchronously, so the data is on disk before onPause returns.
        edit.commit();
        adHead.removeAd();

    }

    /**
     * Called from onResume. Each default is the current static or renderer value, so a first run
     * with no saved data leaves those values unchanged, apart from currentIndex, which falls back
     * to 0.
     */
    void loadPreferences() {
        SharedPreferences pref = getSharedPreferences("X", MODE_PRIVATE);
        // The stored int is narrowed to byte, so values outside -128..127 wrap; for example 300
        // becomes 44.
        SoundPlayer.currentIndex = (byte) pref.getInt("a", 0);
        SoundPlayer.soundEnabled = pref.getBoolean("b", SoundPlayer.soundEnabled);
        SoundPlayer.musicEnabled = pref.getBoolean("c", SoundPlayer.musicEnabled);
        renderer.missionIndex = pref.getInt("d", renderer.missionIndex);
        renderer.challengesDone = pref.getInt("e", renderer.challengesDone);
        renderer.totalDistance = pref.getFloat("f", renderer.totalDistance);
        renderer.showHelp = pref.getBoolean("hl", renderer.showHelp);

        // When extraLayer is set, the restored index goes to setScreen; otherwise the index is
        // reset to 0 and the camera sits at z=24 looking at the origin.
        if (null != renderer.extraLayer)
            renderer.touchHandler.setScreen(SoundPlayer.currentIndex);
        else {
            SoundPlayer.currentIndex = 0;
            renderer.getCurrentCamera().setPosition(0, 0, 24);
            renderer.getCurrentCamera().setLookAt(0, 0, 0);
        }

        requestFloatAd();
    }

    /**
     * Creates the ad only once, and later calls reuse it. The load is queued and runs in
     * LoadHandler after this method returns.
     */
    public void prepareInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_ID));
        }
        try {
            interstitialLoadHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
    }

    /**
     * Queues a show of interstitialAd and also shows the reloading ad directly, so both are
     * attempted for one request; each shows only if it has loaded.
     */
    public void requestReloadingInterstitial() {

        try {
            interstitialShowHandler.sendEmptyMessage(0);
            showReloadingInterstitial();
        } catch (Exception e) {
        }

    }

    /**
     * Same pairing, but the direct show uses the com.facebook.ads interstitial.
     */
    public void requestFacebookInterstitial() {

        try {
            interstitialShowHandler.sendEmptyMessage(0);
            showFacebookInterstitial();
        } catch (Exception e) {
        }

    }

    /**
     * Body is identical to requestFacebookInterstitial.
     */
    public void requestFacebookInterstitialSecond() {
        try {
            interstitialShowHandler.sendEmptyMessage(0);
            showFacebookInterstitial();
        } catch (Exception e) {
        }
    }

    public void requestFloatAd() {
        try {
            floatAdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.game);

            // Both Google interstitials start loading before the renderer exists; the looping one
            // shows itself once loaded.
            reloadingInterstitial = createReloadingInterstitial();
            loadReloadingInterstitial();

            loopingInterstitial = createLoopingInterstitial();
            loadLoopingInterstitial();

        renderer = new TrackRenderer(this);

        surfaceView = findViewById(R.id.rajawali_surface);
        surfaceView.setSurfaceRenderer(renderer);

        context = this;

        final WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Raw pixel size of the default display, stored in static SoundPlayer fields for other
        // code to read.
        @SuppressWarnings("deprecation")
        int width = wm.getDefaultDisplay().getWidth();
        @SuppressWarnings("deprecation")
        int height = wm.getDefaultDisplay().getHeight();
        SoundPlayer.displayWidth = width;
        SoundPlayer.displayHeight = height;

        initGreedyGame();

        // Failures while starting either download are swallowed, so onCreate still completes.
        try {
            new BitmapDownloadTask()
                    .execute("http://www.promo.example/games/crosspromoimage.jpg");
        } catch (Exception e) {

        }
        try {
            new ConfigDownloadTask()
                    .execute("http://www.promo.example/games/playstorelink.txt");
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keys other than back get the default handling. Back returns false on every path, and it does
     * nothing when extraLayer is null.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            default:
                result = super.onKeyDown(keyCode, event);
                break;

            case KeyEvent.KEYCODE_BACK:
                if (null != renderer.extraLayer)
                    switch (SoundPlayer.currentIndex) {

                        // Screen 1 leaves for BackActivity, 10 returns to 2, and any index other
                        // than 1, 2 or 10 goes to 1.
                        case 1:
                            openBackActivity();
                            break;
                        case 2:
                            // On screen 2, back goes to 10 only when both failState and winTimer
                            // are 0, to 1 when failState is -1, and otherwise does nothing.
                            if (renderer.state.failState == 0 && renderer.state.winTimer == 0)
                                renderer.touchHandler.setScreen(10);

                            if (renderer.state.failState == -1)
                                renderer.touchHandler.setScreen(1);
                            break;
                        case 10:
                            renderer.touchHandler.setScreen(2);
                            break;
                        default:
                            renderer.touchHandler.setScreen(1);
                            break;
                    }

                break;
        }
        return result;
    }

    /**
     * These three handlers are the queued targets used by prepareInterstitialAd, the request
     * methods and requestFloatAd.
     */
    class ShowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            showInterstitialAd();
        }
    }

    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            loadInterstitialAd();
        }
    }

    class FloatHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            showFloatAd();
        }
    }

    /**
     * Pauses the GL surface before saving; savePreferences also stops all sounds and removes the
     * float ad.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (surfaceView != null) {
            surfaceView.onPause();
        }
        savePreferences();
    }

    /**
     * Starts a fresh com.facebook.ads load, then resumes the surface and restores state;
     * loadPreferences ends by queueing a float ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFacebookInterstitial();
        if (surfaceView != null) {
            surfaceView.onResume();
        }
        loadPreferences();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
