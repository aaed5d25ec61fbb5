/*
 * A single-method callback; SplashActivity passes one to parseData for progress.
 */
package com.garlera.components;

/**
 * Reports one value, such as the load progress in percent, to whoever started the work.
 */
public interface CallbackEvent<T> {
    void onEvent(T value);
}
