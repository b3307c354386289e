/*
 * Names a reward and ties it to one Placement; both fields are null until set.
 */
package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

public class RewardInfo implements Serializable{
    private String name;
    private Placement placement;

    public String getName() {return name;}

    public void setName(String name) {this.name = name;}

    public void setPlacement(Placement placement) {this.placement = placement;}

    public Placement getPlacement() {
        return placement;
    }
}
