/*
 * Provides logging entry points whose bodies are empty, so every call does nothing.
 */
package com.pribelio.glitch.start.creator.ads.flurry;

public class DebugLibrary {
    public static void logEvent(String TAG, String content) {
    }

    public static void logContent(String TAG, String content) {
    }
}
