package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's load callback: told on the main thread how a load ended.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
