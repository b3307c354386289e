package com.greedygame.android.util;

import java.util.LinkedList;

/**
 * Keeps the last few playback positions added; the oldest is dropped first.
 */
public class PositionHistory<E> extends LinkedList<E> {

    private static final int MAX_SIZE = 5;

    @Override
    public boolean add(E element) {
        boolean added = super.add(element);
        // Only add(E) trims; addFirst and addLast do not.
        while (size() > MAX_SIZE) {
            removeFirst();
        }
        return added;
    }
}
