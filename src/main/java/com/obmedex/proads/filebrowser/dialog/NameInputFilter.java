package com.obmedex.proads.filebrowser.dialog;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops the characters a folder name may not hold: / \ : * ? " < > | and line breaks.
 */
public class NameInputFilter implements InputFilter {
    private static final String NOT_ALLOWED = "/\\:*?\"<>|\r\n";

    public NameInputFilter(NewFolderDialog dialog) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (NOT_ALLOWED.indexOf(c) < 0) {
                kept.append(c);
            }
        }
        // null keeps the input as typed
        return kept.length() == end - start ? null : kept;
    }
}
