/*
 * Lays out an engagement window: a RelativeLayout whose first child, a FrameLayout, holds the
 * content, plus a round close button near that container's top-right corner. setFrameConfiguration
 * takes an EngagementConfig, grabs the container and creates the button once. It then sizes and
 * insets the container from ViewSettings. If the settings ask for a cross button, it posts the
 * button placement to the container, which reads the container's edges when that posted task runs.
 * Clicking the button finishes the hosting activity with a fade-out.
 */
package com.greedygame.android.engagement_window;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.agent.AgentContext;
import com.greedygame.android.core.VastTracking;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.ViewSettings;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.util.DisplayUtils;
import com.greedygame.android.util.ViewIdUtils;
import com.peltelix.traindrivingsimulator.R;

/**
 * The first child must be a FrameLayout, because setFrameConfiguration casts getChildAt(0) to that
 * type. With no children, the container is null when the layout parameters are applied.
 */
public class EngagementFrame extends RelativeLayout {

    private FrameLayout container;
    private EngagementConfig configuration;
    /**
     * Side length of the close button in dp; it is converted to pixels when the button is placed.
     */
    private int closeButtonSize = 34;
    private CloseButtonView closeButton;
    private Logger logger;

    public EngagementFrame(Context context) {
        super(context);
        init();
    }

    public EngagementFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Used to add or replace a view from the existing
     *
     * @param theView View which is to be replaced
     */
    private void addOrReplaceChild(View theView) {
        // addView throws if the view already has a parent, so the button is detached first; this
        // lets a later configuration reuse the same button.
        ViewGroup parent = (ViewGroup) theView.getParent();
        if (parent != null) {
            parent.removeView(theView);
        }
        addView(theView);
    }

    private void applyLayoutParams() {
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ViewSettings settings = this.configuration.getSettings();
        int visualWidth = settings.getWidth();
        int visualHeight = settings.getHeight();

        // The context must be an Activity; any other Context throws ClassCastException at this
        // cast.
        final Activity context = (Activity) getContext();

        // The default 100 by 100 size leaves both at MATCH_PARENT, inside the margins; any other
        // size sets explicit pixel dimensions.
        if (visualWidth != 100 || visualHeight != 100) {
            // For example, width 80 with height 100 takes this branch, so both sides get explicit
            // values from percentOfScreen, even the height that matches the default.
            parentParams.width = DisplayUtils.percentOfScreen(visualWidth, VastTracking.Dimension.WIDTH, context);
            parentParams.height = DisplayUtils.percentOfScreen(visualHeight, VastTracking.Dimension.HEIGHT, context);
        }

        logger.debug("[4.7.0] Engagement frame dimensions width : " + parentParams.width + " height : " + parentParams.height);

        int marginLeft = settings.getMarginLeft();
        int marginRight = settings.getMarginRight();
        int marginTop = settings.getMarginTop();
        int marginBottom = settings.getMarginBottom();

        // Margins are always converted, left and right against WIDTH and top and bottom against
        // HEIGHT, so the default margins of 5 also apply when the size stays MATCH_PARENT.
        parentParams.setMargins(DisplayUtils.percentOfScreen(marginLeft, VastTracking.Dimension.WIDTH, context),
                DisplayUtils.percentOfScreen(marginTop, VastTracking.Dimension.HEIGHT, context),
                DisplayUtils.percentOfScreen(marginRight, VastTracking.Dimension.WIDTH, context),
                DisplayUtils.percentOfScreen(marginBottom, VastTracking.Dimension.HEIGHT, context));


        // Only the container gets these parameters; this frame keeps its own.
        container.setLayoutParams(parentParams);

        logger.info("[4.7.1] Margins " + marginLeft + " " + marginTop + " " + marginRight + " " + marginBottom);
    }

    private void setupCloseButton() {
        final ViewSettings settings = this.configuration.getSettings();
        if (settings.isCrossButton()) {
            // Posting runs the placement later on the container's message queue, so getTop and
            // getRight are read then, not at configuration time.
            container.post(new Runnable() {
                @Override
                public void run() {

                    // At a density of 2, the 34dp size gives a 68px button, so buttonSize / 4
                    // below is 17px and buttonSize / 2 is 34px.
                    int buttonSize = (int) DisplayUtils.dpToPx(getContext(), closeButtonSize);

                    RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

                    int marginTop = settings.getMarginTop();
                    int marginRight = settings.getMarginRight();

                    // Placement depends only on whether the top and right margins are zero; the
                    // left and bottom margins are never read here.
                    if (marginTop == 0 && marginRight == 0) {
                        //right top
                        buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, container.getId());
                        buttonParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
                        // With neither a top nor a right margin, the button is tucked 10dp inside
                        // the container's top-right corner.
                        float move = DisplayUtils.dpToPx(AgentContext.getContext(), 10);
                        buttonParams.rightMargin = (int) move;
                        buttonParams.topMargin = (int) move;
                    } else {
                        if (marginRight == 0) {
                            buttonParams.addRule(RelativeLayout.ALIGN_RIGHT, container.getId());
                            int align_top = container.getTop();
                            // With only the right margin zero, the button hugs the right edge and
                            // sits a quarter of its size below the container's top.
                            int move = buttonSize / 4;
                            buttonParams.topMargin = align_top + move;
                        } else {
                            if (marginTop == 0) {
                                buttonParams.addRule(RelativeLayout.ALIGN_TOP, container.getId());
                                // With only the top margin zero, this left margin puts the
                                // button's right edge on the container's right edge.
                                buttonParams.leftMargin = container.getRight() - buttonSize;
                            } else {
                                // With both margins set, the button's centre lands on the
                                // container's top-right corner, half inside and half outside it.
                                buttonParams.topMargin = (container.getTop() - buttonSize / 2);
                                buttonParams.leftMargin = (container.getRight() - buttonSize / 2);
                            }

                        }
                    }

                    closeButton.setLayoutParams(buttonParams);
                    // The button is added only after its parameters are set; setOnClickListener
                    // then replaces any listener left from an earlier configuration.
                    addOrReplaceChild(closeButton);
                    closeButton.setOnClickListener(new CloseClickListener());


                }

                // Casts the context to GGAdHeadActivity, finishes it, and plays fade_out as the
                // exit animation with no enter animation.
                class CloseClickListener implements OnClickListener {
                    @Override
                    public void onClick(View v) {
                        ((GGAdHeadActivity) getContext()).finish();
                        ((GGAdHeadActivity) getContext()).overridePendingTransition(0, R.anim.fade_out);
                        logger.info("[4.7.12] Clicked on the close button. Engagement window closed.");
                    }
                }
            });
        } else {
            logger.info("[4.7.13] isCrossButton false so returning");
        }
    }

    /**
     * Both constructors call this, so the logger is set before any configuration code uses it.
     */
    public void init() {
        logger = Logger.getInstance();
    }

    public FrameLayout getContainer() {
        return container;
    }

    /**
     * Must run after the children exist. Each call reapplies size, margins and the close button
     * from the new settings.
     */
    public void setFrameConfiguration(EngagementConfig configuration) {
        this.configuration = configuration;

        // The first child is the content container.
        container = (FrameLayout) getChildAt(0);

        // The button and its view id are created once, then reused by every later configuration.
        if (this.closeButton == null) {
            closeButton = new CloseButtonView(getContext());
            ViewIdUtils.assignViewId(closeButton);
        }

        applyLayoutParams();
        setupCloseButton();
    }
}
