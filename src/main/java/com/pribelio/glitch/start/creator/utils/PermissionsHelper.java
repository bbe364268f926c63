package com.pribelio.glitch.start.creator.utils;

/**
 * Runtime permission callbacks of the screens that ask for permissions.
 */
public class PermissionsHelper {
    public interface PermissionsListener {
        void onPermissionsSatisfied();

        void onPermissionsFailed(String[] permissions);
    }
}
