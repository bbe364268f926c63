/*
 * Builds a fixed panel of 16 colour swatches, eight per row, each backed by an outlined
 * GradientDrawable. The TextFixedView passed to setColorListener is the shared target. A tap
 * writes the swatch colour into that view's TextDrawer, redraws it and moves the highlight, and
 * iniData syncs the highlight with the current colour. Taps do nothing until that view and its
 * drawer are set.
 */
package nobo.svideop.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import nobo.svideop.lib.instatextview.edit.TextFixedView;

/**
 * Colour panel of the text editor: a grid of swatches, the one of the text's colour outlined. A
 * tap recolours the text being edited.
 */
public class EditColorView extends FrameLayout {
    private static final int[] COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFEE2714, 0xFFFF6600, 0xFFFFA200, 0xFFFFF800,
            0xFF8AE64C, 0xFF20B872, 0xFF20EAFF, 0xFF1F9DFF, 0xFF0E32E5, 0xFF6520E6, 0xFFC62BFF,
            0xFFFF85DC, 0xFFEE066D};

    private TextFixedView textFixedView;
    private View[] swatches = new View[COLORS.length];

    public EditColorView(Context context) {
        super(context);
        iniView();
    }

    public EditColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(8);
        // Swatches are 36 dp square with a sixth of that as margin on each side, for example 108
        // px and 18 px at density 3.
        int size = Math.round(getResources().getDisplayMetrics().density * 36);
        for (int i = 0; i < COLORS.length; i++) {
            final int color = COLORS[i];
            View swatch = new View(getContext());
            swatch.setOnClickListener(v -> {
                if (textFixedView != null && textFixedView.getTextDrawer() != null) {
                    textFixedView.getTextDrawer().setTextColor(color);
                    // Changing the colour needs no relayout, so invalidating the view is enough.
                    textFixedView.invalidate();
                    showSelected(color);
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            grid.addView(swatch, params);
            swatches[i] = swatch;
        }
        addView(grid);
        // Transparent matches no swatch, so none is highlighted at first.
        showSelected(Color.TRANSPARENT);
    }

    private void showSelected(int selectColor) {
        for (int i = 0; i < COLORS.length; i++) {
            // Drawables are rebuilt on every call: the matching swatch gets a 6 px outline and the
            // rest a 1 px one. Matching is exact ARGB equality, so a colour outside the list
            // highlights nothing.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(COLORS[i]);
            drawable.setStroke(COLORS[i] == selectColor ? 6 : 1, COLORS[i] == selectColor ? 0xFFFFC831 : 0xFF636363);
            swatches[i].setBackground(drawable);
        }
    }

    public void setColorListener(TextFixedView textFixedView) {
        this.textFixedView = textFixedView;
    }

    /**
     * Outlines the swatch of the edited text's colour.
     */
    public void iniData() {
        if (textFixedView != null && textFixedView.getTextDrawer() != null) {
            showSelected(textFixedView.getTextDrawer().getTextColor());
        }
    }
}
