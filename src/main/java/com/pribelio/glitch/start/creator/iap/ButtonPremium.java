/*
 * A text view that starts a horizontal-shift animation, loaded from resources, on itself as soon
 * as layout inflation builds it.
 */
package com.pribelio.glitch.start.creator.iap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.pribelio.glitch.R;

public class ButtonPremium extends AppCompatTextView {
    private Context context;

    public ButtonPremium(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // This runs on every construction, so each inflated instance animates without any caller
        // setting it up.
        startTransXAnimation();
    }

    private void startTransXAnimation() {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.anim_trans_x);
        anim.setRepeatMode(Animation.INFINITE);
        startAnimation(anim);
    }
}
