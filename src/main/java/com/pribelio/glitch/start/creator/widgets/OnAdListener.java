/*
 * Callback contract with two no-argument notifications, close and load.
 */
package com.pribelio.glitch.start.creator.widgets;

public interface OnAdListener {
    void close();
    void load();
}
