/*
 * Assigns view ids, using View.generateViewId on API 17 and above and otherwise a shared atomic
 * counter that cycles from 1 to 0xFFFFFF.
 */
package com.greedygame.android.util;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * View Id generator
 */
public class ViewIdUtils {

    private  static final AtomicInteger idCounter = new AtomicInteger(1);


    public static void assignViewId(View view) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int current, next;
            // Retries if another thread moved the counter between get and compareAndSet, so each
            // call hands out its own current value; after 0xFFFFFF the next value is 1.
            do {
                current = idCounter.get();
                next = current + 1;
                // If limit reached, set to 1
                if (next > 0xFFFFFF) {
                    next=1;
                }
            } while (!idCounter.compareAndSet(current, next));

            view.setId(current);
        }
        else
            view.setId(View.generateViewId());

    }
}
