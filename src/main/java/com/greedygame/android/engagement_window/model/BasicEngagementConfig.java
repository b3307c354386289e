/*
 * Adds no fields; it only fixes the generic type, so the with methods return
 * BasicEngagementConfig.
 */
package com.greedygame.android.engagement_window.model;

public class BasicEngagementConfig extends EngagementConfig<BasicEngagementConfig>  {

}
