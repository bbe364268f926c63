/*
 * TextView that applies the regular font from the app assets in all three constructors. Instances
 * created in code and those inflated from layouts therefore both get it.
 */
package com.zenrenix.open;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTilium_Regular extends TextView {
    public TextViewTilium_Regular(final Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TextViewTilium_Regular(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TextViewTilium_Regular(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    public void applyCustomFont(final Context context) {

            // Loads the typeface from the asset file again for every view created. The method is
            // public, so callers may reapply it.
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), "newfonts/titilliumweb_regular.ttf");
        setTypeface(customFont);
    }
}
