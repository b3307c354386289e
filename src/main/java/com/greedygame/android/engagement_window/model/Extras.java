package com.greedygame.android.engagement_window.model;

import java.io.Serializable;

/**
 * Base holder for extra options of an engagement configuration.
 */
public class Extras implements Serializable{
}
