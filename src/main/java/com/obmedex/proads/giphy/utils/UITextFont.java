package com.obmedex.proads.giphy.utils;

import android.graphics.Typeface;

/**
 * The typeface of the interface texts, set once by the application at start. Null means the
 * system default.
 */
public class UITextFont {
    public static Typeface UIFont;
}
