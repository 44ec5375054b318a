package com.bravoro.hexlink.fragment;

/**
 * Implemented by fragments. BaseFragment returns false, so by default no back press is handled.
 */
public interface BackPressHandler {

    /**
     * Handle back press. If true is returned, it means handled.
     */
    public boolean consumeBackPress();
}
