/*
 * Carries the shared settings of an engagement window: id, url, action, ad type, view settings,
 * reward, extras and a clear-history flag, all in a Serializable object. Each with method sets one
 * field and returns the same object typed as the subclass, so calls chain. The remaining setters
 * return void.
 */
package com.greedygame.android.engagement_window.model;

import com.greedygame.android.core.VastTracking;

import java.io.Serializable;

/**
 * The unchecked (T) this casts hold only when a subclass names itself as T, as
 * BasicEngagementConfig, ExtendedEngagementConfig and PageEngagementConfig do. Then new
 * BasicEngagementConfig().withId(a).withUrl(b) stays typed as BasicEngagementConfig.
 */
public class EngagementConfig<T extends EngagementConfig<T>> implements Serializable {
    private boolean clearHistory = true;
    private String id;
    private String url;
    private String action;
    /**
     * Defaults give a WEB ad with clearHistory, default ViewSettings and empty Extras; reward is null
     * until set.
     */
    private VastTracking.AdType type = VastTracking.AdType.WEB;
    private ViewSettings settings = new ViewSettings();
    private RewardInfo reward;
    private Extras extras = new Extras();


    public T withType(VastTracking.AdType type) {
        this.type = type;
        return (T) this;
    }

    public T withExtras(Extras extras) {
        this.extras = extras;
        return (T) this;
    }

    /**
     * This setter returns void, so it cannot be chained after the with methods.
     */
    public void setSettings(ViewSettings settings) {
        this.settings = settings;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setReward(RewardInfo reward) {
        this.reward = reward;
    }

    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    public T withId(String id) {
        this.id = id;
        return (T) this;
    }

    public ViewSettings getSettings() {
        return settings;
    }

    public T withUrl(String url) {
        this.url = url;
        return (T) this;
    }

    public boolean isClearHistory() {
        return clearHistory;
    }

    public RewardInfo getReward() {
        return reward;
    }

    public String getId() {
        return id;
    }

    public VastTracking.AdType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Extras getExtras() {
        return extras;
    }
}
