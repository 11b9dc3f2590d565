package com.albevo.xspeed;

/**
 * Base interface for views.
 */
public interface BaseView<T> {
}
