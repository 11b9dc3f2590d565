package com.albevo.xspeed;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface BasePresenter {

    /**
     * Called by the view to begin the presenter's work; what it starts is set by each
     * implementation.
     */
    void start();
}
