/*
 * Interpolates colour strings for a ValueAnimator: both ends are parsed to packed ints, each of
 * red, green and blue is mixed linearly, and the result is written back as an upper-case #RRGGBB
 * string.
 */
package nobo.svideop.animtext;

import android.animation.TypeEvaluator;
import android.graphics.Color;

/**
 * Blends two "#RRGGBB" colours channel by channel and returns the mix in the same form.
 */
public class ColorEvaluator implements TypeEvaluator<String> {

    @Override
    public String evaluate(float fraction, String startValue, String endValue) {
        int start = Color.parseColor(startValue);
        int end = Color.parseColor(endValue);
        int red = mix(Color.red(start), Color.red(end), fraction);
        int green = mix(Color.green(start), Color.green(end), fraction);
        int blue = mix(Color.blue(start), Color.blue(end), fraction);
        return String.format("#%02X%02X%02X", red, green, blue);
    }

    private int mix(int start, int end, float fraction) {
        // Linear mix rounded to the nearest integer: start 0, end 255 and fraction 0.5 give 127.5,
        // which rounds to 128.
        return Math.round(start + (end - start) * fraction);
    }
}
