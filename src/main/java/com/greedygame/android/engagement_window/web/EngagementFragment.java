/*
 * A fragment whose view is an AdLoaderView, built from the "unitId" and "frames" arguments. Its
 * FragmentCallback receives calls from the page through the bridge. It moves to the next frame by
 * reward name or closes, runs actions through AdAgent, finishes the activity, or goes back. When
 * destroyed, it tells the page to close and then detaches the shared web view.
 */
package com.greedygame.android.engagement_window.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.adhead.FrameConfigParser;
import com.greedygame.android.adhead.GGAdHeadActivity;
import com.greedygame.android.agent.AdAgent;
import com.greedygame.android.engagement_window.BaseViewFragment;
import com.greedygame.android.engagement_window.model.EngagementConfig;
import com.greedygame.android.engagement_window.model.RewardInfo;
import com.greedygame.android.logging.Logger;
import com.greedygame.android.util.ViewIdUtils;

public class EngagementFragment extends BaseViewFragment {
	private AdLoaderView view;
	private EngagementConfig frameConfig;
	private String unitId;
	private Logger logger = Logger.getInstance();
	private BridgeCallback callback = new FragmentCallback();

	@Override
	public View createView() {
		Bundle extras = getArguments();
		// createView needs arguments that hold these two keys, and "frames" must deserialize to an
		// EngagementConfig.
		this.unitId = extras.getString("unitId");
		this.frameConfig = ((EngagementConfig) extras.getSerializable("frames"));
		this.view = new AdLoaderView(this.frameConfig, this.unitId);
		this.view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.view.setBridgeCallback(this.callback);
		ViewIdUtils.assignViewId(this.view);
		this.logger.info("[4.13.0] Generated view id " + this.view.getId());
		return this.view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// gg_close is sent before the detach, and the detach also clears the bridge callback, so
		// later page calls no longer reach this fragment.
		this.view.getWebView().loadUrl("javascript:gg_close()");
		this.view.detachWebView();
	}

	/**
	 * Each branch casts the host to GGAdHeadActivity, except onClose, so the fragment must be
	 * shown inside that activity.
	 */
	class FragmentCallback implements BridgeCallback {
		@Override
		public void onNextFrame() {
			RewardInfo rewardInfo = frameConfig.getReward();
			// Only a reward with a non-empty name picks a next frame; a missing reward or an empty
			// name closes the activity instead.
			if ((rewardInfo != null) && (!TextUtils.isEmpty(rewardInfo.getName()))) {
				((GGAdHeadActivity) getActivity())
						.setFrameConfig(FrameConfigParser.findNextFrame(unitId,
								rewardInfo.getName()));
			} else {
				logger.info("[4.13.1] No next frame, So closing");
				((GGAdHeadActivity) getActivity()).closeActivity();
			}
		}

		@Override
		public void onAction(String action) {
			AdAgent.performAction(unitId, action);
		}

		@Override
		public void onClose() {
			getActivity().finish();
		}

		@Override
		public void onPreviousFrame() {
			((GGAdHeadActivity) getActivity()).goBack();
		}
	}
}
