package com.albevo.xspeed;

/**
 * Base interface for presenters.
 */
public interface BasePresenter {

    /**
     * Called by the view to begin the presenter's work; what it starts is set by each
     * implementation.
     */
    void start();
}
