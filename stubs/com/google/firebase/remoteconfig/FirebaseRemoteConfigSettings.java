package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's settings. The builder takes no setting that this build's
 * callers use, so it only makes the object.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
