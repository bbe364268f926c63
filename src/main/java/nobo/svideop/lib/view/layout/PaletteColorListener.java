/*
 * Callback that, once the palette loader reports a color, rebuilds the owning TouchLayout's radial
 * gradient from it the same way setColor does, but without starting the animation.
 */
package nobo.svideop.lib.view.layout;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import lib.core.image.palette.PaletteLoader;

class PaletteColorListener implements PaletteLoader.ColorListener {

    final TouchLayout layout;

    PaletteColorListener(TouchLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onColorLoaded(Drawable resource, int color) {
        // Writes into the layout's shared hsvValues buffer, so this callback and setColor
        // overwrite the same array.
        Color.colorToHSV(color, layout.hsvValues);
        RadialGradient radialGradient = new RadialGradient(layout.centerX, layout.centerY, layout.radius + layout.glowWidth, layout.buildColors(layout.hsvValues),
                new float[]{0f, 1f}, Shader.TileMode.REPEAT);
        layout.paint.setShader(radialGradient);
    }
}
