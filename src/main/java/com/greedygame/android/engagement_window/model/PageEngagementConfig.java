package com.greedygame.android.engagement_window.model;

import java.io.Serializable;
import java.util.List;

/**
 * Page config that adds a title and tracking resources. The title stays null unless set elsewhere;
 * the resources stay null when the frame has none.
 */
public class PageEngagementConfig extends EngagementConfig<PageEngagementConfig>  implements Serializable {

    private String pageTitle;
    private List<Resource> resources;

    public String getPageTitle() {
        return pageTitle;
    }

    public List<Resource> getResources() {
        return this.resources;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }
}
