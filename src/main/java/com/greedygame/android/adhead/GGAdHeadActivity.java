package com.greedygame.android.adhead;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.greedygame.android.core.Endpoints;
import com.greedygame.android.core.VastTracking;
import com.greedygame.android.engagement_window.EngagementFrame;
import com.greedygame.android.engagement_window.model.BasicEngagementConfig;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.ViewSettings;
import com.greedygame.android.engagement_window.video.EngagementVideoFragment;
import com.greedygame.android.engagement_window.web.EngagementFragment;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.tracking.EventRecorder;
import com.greedygame.android.tracking.ShareIntentHelper;
import com.greedygame.android.util.DisplayUtils;
import com.peltelix.traindrivingsimulator.R;

@SuppressLint("NewApi")
public class GGAdHeadActivity extends Activity {

    private static int windowHeight = -1;
    private static int windowWidth = -1;
    private Logger logger;
    /*These variables serve as configuration for various fragments */
    private EngagementConfig frameConfig;

    private Fragment fragment;
    private Bundle arguments;
    private EngagementFrame frame;
    private String unitId;


    public static int getWindowHeight() {
        return windowHeight;
    }

    public static int getWindowWidth() {
        return windowWidth;
    }

    /**
     * Sets or removes the close click listener depending on the frame settings
     */
    private void updateClickListener() {
        if (frameConfig.getSettings().isOutsideClose()) {
            frame.setOnClickListener(new CloseClickListener());
        } else {
            frame.setOnClickListener(null);
        }
    }

    /**
     * Applies the alpha value from the frame settings on the frame background
     */
    private void applyOpacity() {
        try {
            // The opacity becomes the alpha byte of an otherwise black color, e.g. an alpha of
            // "80" gives "#80000000" if the helper adds the '#' Color.parseColor needs; a parse
            // failure only logs and keeps the old background.
            String hexColor = DisplayUtils.toHexAlpha(frameConfig.getSettings().getOpacity()) + "000000";
            int color = Color.parseColor(hexColor);
            frame.setBackgroundColor(color);
        } catch (Exception ex) {
            logger.logError("[" + "0.0.3" + "]Not able to convert opacity", ex);
        }
    }

    /**
     * Sets up the window to fill the whole screen without dimming what lies behind it.
     */
    private void configureWindow() {
        Window mWindow = getWindow();
        if (mWindow != null) {
            mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
            mWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // FLAG_DIM_BEHIND with dim amount 0 leaves what is behind the window undimmed.
            mWindow.setDimAmount(0.00f);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            logger.debug("[" + "0.0.4" + "] getWindow method returned null");
        }
    }

    /**
     * Applies the orientation given in the frame settings to this activity
     */
    private void applyOrientation() {
        // Orientation is only applied when the config carries extras, though the alignment is read
        // from its settings.
        if (frameConfig.getExtras() != null) {
            ViewSettings settings = frameConfig.getSettings();
            if (settings.getAlignment() == VastTracking.Orientation.PORT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (settings.getAlignment() == VastTracking.Orientation.LAND) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

    }

    /**
     * May be called off the UI thread; the fragment work is posted to the UI thread, and a null
     * config closes the activity.
     */
    public void setFrameConfig(final EngagementConfig config) {
        if (config == null) {
            closeActivity();
        } else {
            logger.info("[" + "0.0.5" + "] Frame change configuration for unit id " + unitId + " with " + config.getId());
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The config is swapped here on the UI thread, so each posted run shows its own
                    // config and takes the one before it as previous.
                    final EngagementConfig previous = frameConfig;
                    frameConfig = config;
                    // The same Bundle is reused, so earlier fragments that share it also see the
                    // new frame.
                    arguments.putSerializable("frames", frameConfig);

                    updateClickListener();

                    if (frameConfig.getType() == VastTracking.AdType.VIDEO) {
                        fragment = new EngagementVideoFragment();
                        fragment.setArguments(arguments);

                    } else if (frameConfig.getType() == VastTracking.AdType.WEB) {
                        String mUri = frameConfig.getUrl();
                        if (TextUtils.isEmpty(mUri)) {
                            fragment = new EngagementFragment();
                            fragment.setArguments(arguments);
                        } else {
                            String param = Uri.parse(mUri).getQueryParameter("external");
                            // External links (external=1, or a URI not starting with http) open
                            // outside and close this activity; same rule as in BannerContent.
                            if ((param != null && param.equals("1")) || !((mUri.startsWith("http") || (mUri.startsWith
                                    ("https"))))) {
                                // if it has the parameter set to 1 or it doesn't have an http or https
                                ShareIntentHelper.openLink(mUri);
                                closeActivity();
                                return;
                            } else {
                                // if external parameter is not set to 1 and the uri is http or https
                                fragment = new EngagementFragment();
                                fragment.setArguments(arguments);
                            }
                        }


                    } else {
                        fragment = new EngagementFragment();
                        fragment.setArguments(arguments);
                    }

                    FragmentTransaction tr = getFragmentManager().beginTransaction();
                    /* Replaces the fragment if the previous frame clears history, otherwise adds it on top
                     * and keeps it on the back stack unless it is a basic engagement config.
                     * */
                    tr.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                    // A history-clearing previous frame is replaced; otherwise the new one is stacked so
                    // goBack() can return to it.
                    if (previous.isClearHistory()) {
                        tr.replace(R.id.container, fragment);
                    } else {
                        tr.add(R.id.container, fragment);
                        if (!(frameConfig instanceof BasicEngagementConfig)) {
                            tr.addToBackStack(String.valueOf(frameConfig.getType()));
                        }
                    }
                    tr.commit();

                    applyOpacity();
                    applyOrientation();
                    frame.setFrameConfiguration(frameConfig);
                    logger.info("[" + "0.0.5" + "] changing the fragment");


                }
            });
        }

    }

    /**
     * Pops the back stack if it has entries, else closes the activity
     */
    public void goBack() {
        // goBack() walks back through stacked frames, unlike the back key, which always closes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            closeActivity();
        }
    }

    public void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // The back key always closes the whole activity
        closeActivity();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.float_main);
        // A touch outside the window finishes the activity, so onDestroy reports the close event.
        setFinishOnTouchOutside(true);
        overridePendingTransition(R.anim.fade_in, 0);

        frame = (EngagementFrame) findViewById(R.id.engagement_frame);
        logger = Logger.getInstance();

        arguments = getIntent().getExtras();

        // Without extras frameConfig stays null and the type check below throws, so the intent
        // must carry "frames".
        if (arguments != null) {
            frameConfig = (EngagementConfig) arguments.getSerializable("frames");
            unitId = arguments.getString("unitId");
            applyOpacity();
            configureWindow();
            applyOrientation();
            frame.setFrameConfiguration(frameConfig);
        }
        EventRecorder.getInstance().reportFloatAdEvent(Endpoints.EventType.GG_ADOPEN, unitId);
        if (frameConfig.getType() == VastTracking.AdType.VIDEO) {

            logger.info("[" + "0.0.1" + "] Creating VideoFragment for unit ID " + unitId);
            fragment = new EngagementVideoFragment();


        } else if (frameConfig.getType() == VastTracking.AdType.WEB) {

            logger.info("[" + "0.0.1" + "] Creating WebViewFragment for unit ID " + unitId);
            fragment = new EngagementFragment();
        } else {
            logger.info("[" + "0.0.1" + "] Other types for unit ID " + unitId);
            fragment = new EngagementFragment();
        }
        // The fragment receives the launch intent's extras, which hold the frame config under
        // "frames".
        fragment.setArguments(arguments);
        updateClickListener();

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.animator.fade_in, 0);
        transaction.add(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventRecorder.getInstance().reportFloatAdEvent(Endpoints.EventType.GG_ADCLOSE, unitId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        frame.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Stored statically so other classes can read the container size; -1 until the window
        // first gains or loses focus.
        windowHeight = frame.getContainer().getHeight();
        windowWidth = frame.getContainer().getWidth();
    }


    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            logger.info("[" + "0.0.2" + "] Finishing activity by close button");
            closeActivity();
        }
    }

}
