/*
 * Shows a floating banner ad for one unit id on top of the host layout. showAd stores the
 * placement mode and calls loadFloatAd, which gets banner content from BannerCache and, when that
 * content has a local file path, calls applyFrame to build a fresh BannerView, prepare the entry
 * frame, and size and reveal this layout. A click is handled by ClickListener, which either opens
 * an external link or starts GGAdHeadActivity with the banner's data. ScaleTouchListener shares
 * the pressed flag to scale the view down and back up. removeAd detaches and releases the banner
 * and clears unitId, so later calls such as setActionListener see a null unit.
 */
package com.greedygame.android.adhead;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.greedygame.android.agent.ActionListener;
import com.greedygame.android.agent.AdAgent;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.Endpoints.EventType;
import com.greedygame.android.core.VastTracking.AdType;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.PageEngagementConfig;
import com.greedygame.android.engagement_window.video.VideoFrameCache;
import com.greedygame.android.engagement_window.web.WebFrameFactory;
import com.greedygame.android.exceptions.AgentNotInitializedException;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.tracking.EventRecorder;
import com.greedygame.android.tracking.ShareIntentHelper;
import com.greedygame.android.util.StringUtils;
import com.peltelix.traindrivingsimulator.R;

import java.lang.ref.WeakReference;

/**
 * A custom {@link FrameLayout} that wraps {@link BannerView}.
 * This is used to display an Ad of type float.
 */
@SuppressLint("ViewConstructor")
public class FloatAdView extends FrameLayout {

    private final Logger logger = Logger.getInstance();
    private String unitId;
    private BannerContent bannerContent;
    private BannerView bannerView;
    private EngagementConfig frameConfig;
    /**
     * Offsets from the left and top. showAd always passes -1 here, so applyFrame moves the content
     * only when a positive value arrives.
     */
    private int diX;
    private int diY;
    /**
     * Set on touch-down and cleared on release or cancel, so repeated down events don't restart
     * the scale-down and an up event with no prior down plays nothing.
     */
    private boolean pressed;
    /**
     * When true, applyFrame leaves the layout params alone and the host keeps its own placement.
     */
    private boolean manualPlacement;

    private final OnTouchListener touchListener = new ScaleTouchListener();

    /**
     * This one instance is reused by every applyFrame call; only its size, gravity and left and
     * top margins are overwritten.
     */
    private final FrameLayout.LayoutParams layoutParams =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private OnClickListener clickListener = new ClickListener();

    /**
     * Creates a new FloatAdView.
     *
     * @param context Context in which the call it to be set.
     */
    public FloatAdView(Context context) {
        super(context);
    }

    /**
     * Loads the float banner for the specific unit id and its position.
     *
     * @param unitId The unit id for which we are trying to display the float ad.
     * @param diX Position for the banner from left. By default -1;
     * @param diY Position for the banner from top. By default -1;
     */

    private void loadFloatAd(String unitId, int diX, int diY) throws Exception {
        logger.info("[1.3.3] Float Ad called with unit : " + unitId);
        this.unitId = unitId;
        // The exception goes up to showAd, which only prints the stack trace, so the caller is not
        // told of the failure.
        if(AgentContext.getAdAgent() == null) {
            throw new AgentNotInitializedException();
        } else {
            bannerContent = BannerCache.getOrCreate(this.unitId);

            // With no cached content, any earlier banner is detached and released so that a
            // previous unit's ad is not left attached.
            if(bannerContent == null) {
                if (bannerView != null) {
                    this.removeView(bannerView);
                    bannerView.remove();
                    bannerView = null;
                }
                logger.info("[1.3.3] Float Ad with unit : " + unitId+" no bannercontent found, not able to display ");
                return;
            }
        }
        // The view stays hidden until applyFrame confirms that the content belongs to this unit.
        setVisibility(GONE);
        this.unitId = unitId;
        this.diX = diX;
        this.diY = diY;
        logger.debug("[0.2.3] Float Ad called with unit : " + this.unitId + " to be placed at diX : " + this.diX + ", diY : " + this.diY);
        // Setting the field to null makes applyFrame create a new BannerView on every load.
        if (bannerView != null) {
            this.removeView(bannerView);
            bannerView = null;
        }
        // bannerContent is never null at this point because of the early return above. When the
        // path is empty, the view only logs and stays GONE.
        if(bannerContent != null && !StringUtils.isNullOrEmpty(bannerContent.getLocalPath())){
            logger.debug("[0.2.5] Float Ad has new unit id : " + unitId + " with (" + diX + "," + diY + ")" + ",  earlier unit was : " + bannerContent.getUnitId());
            applyFrame();
        }
        else if(bannerContent != null && StringUtils.isNullOrEmpty(bannerContent.getLocalPath())){
            logger.info("[0.2.6] Float Ad unit : " + unitId + " has not been found");
        }
    }


    /**
     * Applies the frame based on the returned configuration for float unit. <br/><br/>
     *
     * <ul>
     * <li>Sets the layout according to frame configuration.</li>
     * <li>Sets the on touch listener.</li>
     * <li>Initializes the video if frame type is {@link com.greedygame.android.core.VastTracking.AdType#VIDEO}.</li>
     * <li>Customizes the web frame for external webview if
     * {@link com.greedygame.android.core.VastTracking.AdType#WEB} and valid webview</li>
     * </ul>
     */

    private void applyFrame() throws Exception {
        setVisibility(GONE);
        // The banner is built from the application context, not from this view's context.
        final WeakReference<Context> applicationContext = new WeakReference<Context>(getContext().getApplicationContext());
        if (bannerView == null) {
            bannerView = new BannerView(applicationContext.get());
            addView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            bannerView.setOnTouchListener(touchListener);
        }

        bannerView.setFromFile(bannerContent.getLocalPath());
        bannerView.setOnClickListener(clickListener);

        bannerContent.cacheFrames();

        frameConfig = bannerContent.getEntryFrame();
        // A null entry frame is only logged. The banner is still laid out and shown, but
        // ClickListener ignores its clicks.
        if (frameConfig == null) {
            logger.error("[0.2.1] Float ad with unit : " + unitId + " frameconfiguration is null ");
        } else if (frameConfig.getType() == AdType.VIDEO) {
            // The cast holds because FrameConfigParser creates a PageEngagementConfig for each
            // video frame.
            VideoFrameCache.getInstance().getOrCreate((PageEngagementConfig) frameConfig, unitId);
        }else if(frameConfig.getType() == AdType.WEB){
            // Only internal web banners get a prepared frame, because a click on an external one
            // opens a link instead.
            if(!bannerContent.isExternal()) {
                logger.debug("[0.2.1] Float ad with unit : " + unitId + " does not have external banner. Customizing engagement window");
                WebFrameFactory.getInstance().getOrCreateFrame(frameConfig, unitId);
            }
        }
        // For example, (-1, -1) skips this step, while (0, 20) sets the position to (0, 20).
        if(diX > 0 || diY > 0) {
            bannerContent.setPosition(diX, diY);
        }

        // For example, 300x250 content at unitX 40 and unitY 60 gives a 300x250 view anchored
        // top-start with a left margin of 40 and a top margin of 60.
        if(!manualPlacement) {
            layoutParams.width = bannerContent.getWidth();
            layoutParams.height = bannerContent.getHeight();
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.leftMargin = bannerContent.getUnitX();
            layoutParams.topMargin = bannerContent.getUnitY();
            setLayoutParams(layoutParams);
        }
        logger.debug("[0.2.2] Layout with the frame configuration for float unit " + unitId);
        // If the cache returned content for a different unit id, the view stays GONE.
        if(bannerContent.getUnitId().equals(unitId)) {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Starts an activity responsible for delivering engagement view.
     */

    private void launchActivity() {
        if (bannerContent == null) {
            logger.info("[0.2.13] Banner content is null, not starting the activity");
            return;
        }

        Context context = getContext();
        // Only ClickListener calls this, after checking frameConfig for null, so the frames extra
        // is never null.
        Intent intent = new Intent(context, GGAdHeadActivity.class);
        intent.putExtra("localpath", bannerContent.getLocalPath());
        intent.putExtra("frames", frameConfig);
        intent.putExtra("unitId", bannerContent.getUnitId());
        intent.putExtra("mActivityName",AgentContext.getInstance().getActivityName());
        context.startActivity(intent);
    }

    /**
     * Removes the currently shown Ad.
     */

    public void removeAd() {
        logger.info("[0.2.7] Remove ad call for unit : " + unitId);
        // Unlike the reload path in loadFloatAd, this also calls remove() on the banner before
        // dropping it.
        this.setVisibility(View.GONE);
        if (bannerView != null) {
            this.removeView(bannerView);
            bannerView.remove();
            bannerView = null;
        }
        unitId = null;
    }

    /**
     * Uses the automatic layout, sized and placed from the banner content.
     */
    public void showAd(String unitId) {
         showAd(unitId, false);
    }

    public void showAd(String unitId, boolean manualPlacement) {
        // Stored before loading because applyFrame reads it to decide whether to touch the layout
        // params.
        this.manualPlacement = manualPlacement;
        try {
            loadFloatAd(unitId, -1, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener to listen and perform the click operations based on the frame configuration.
     */
    class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if(frameConfig == null) {
                logger.info("[0.2.14] No frame configuration available returning");
                return;
            }

            if(bannerContent == null) {
                logger.info("[0.2.14] No Banner content available returning");
                return;
            }

            // External web frames record a click event and open the frame's URL. Every other frame
            // opens the engagement activity.
            if(frameConfig.getType() == AdType.WEB && bannerContent.isExternal()){

                EventRecorder.getInstance().reportFloatAdEvent(EventType.GG_ADCLICK, unitId);
                String externalRedirectURL = frameConfig.getUrl();
                logger.debug("[0.2.8] Float Ad ggadclick external redirect " + externalRedirectURL);
                ShareIntentHelper.openLink(externalRedirectURL);
            }
            else{
                launchActivity();
            }
        }
    }

    /**
     * Listener to provide the feedback for user touching on the banner.
     */

    class ScaleTouchListener implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(!pressed) {
                        // setFillAfter keeps the scaled-down state after the animation ends. The
                        // animation runs on this whole layout, not only on the banner.
                        Animation scaleDown = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
                        scaleDown.setFillAfter(true);
                        startAnimation(scaleDown);
                        pressed = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(pressed) {
                        // The held scale-down is cleared first so that the scale-up starts from a
                        // clean state.
                        clearAnimation();
                        Animation scaleUp = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);
                        scaleUp.setFillAfter(true);
                        startAnimation(scaleUp);
                        pressed = false;
                    }
            }
            // Returning false lets the banner's normal touch handling go on, so the click listener
            // still fires.
            return false;
        }
    }

    public void setActionListener(ActionListener actionListener) {
        // Registers the listener under the current unitId, so it must be called after showAd.
        // After removeAd the key is null.
        AdAgent.setActionListener(unitId, actionListener);
    }
}
