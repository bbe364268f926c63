/*
 * TextView that applies the bold font from the app assets in all three constructors. Instances
 * created in code and those inflated from layouts therefore both get it.
 */
package com.zenrenix.open;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewTilium_Bold extends TextView {
    public TextViewTilium_Bold(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public TextViewTilium_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public TextViewTilium_Bold(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(Context context) {

        // Loads the typeface from the asset file again for every view created.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "newfonts/titilliumweb_bold.ttf");
        setTypeface(typeface);

    }
}
