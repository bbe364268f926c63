/*
 * Shows a bottom tab bar with key, back and four tab buttons (animation, color, typeface,
 * setting). Each of the four tab buttons is paired with a selection marker view, and only one
 * marker is visible at a time; the animation marker starts out shown. Every button click goes to
 * the single listener given to setOnClickListener, which receives the clicked button view so the
 * caller can branch on its id. The marker moves only after that listener returns.
 */
package nobo.svideop.animtext.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import nobo.svideop.animtext.R;

public class AnimTextBottomView extends FrameLayout {
    private View imageAnim;
    private View imageTypeface;
    private View imageColor;
    private View imageSetting;

    public AnimTextBottomView(Context context) {
        super(context);
        iniView();
    }

    public AnimTextBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * The layout is inflated with attachToRoot true, so its children become children of this
     * frame. The marker lookups below therefore work only after the inflate call.
     */
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_anim_text_bottom, this, true);
        imageAnim = findViewById(R.id.image_anim_select);
        imageColor = findViewById(R.id.image_color_select);
        imageSetting = findViewById(R.id.image_setting_select);
        imageTypeface = findViewById(R.id.image_typeface_select);
        hideButtonSelects();
        imageAnim.setVisibility(VISIBLE);
    }

    /**
     * Every tab click calls this before showing its own marker, which keeps exactly one marker
     * visible.
     */
    private void hideButtonSelects() {
        imageAnim.setVisibility(GONE);
        imageColor.setVisibility(GONE);
        imageTypeface.setVisibility(GONE);
        imageSetting.setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.bottom_key).setOnClickListener(v -> {
            l.onClick(v);
        });
        findViewById(R.id.bottom_anim).setOnClickListener(v -> {
            l.onClick(v);
            hideButtonSelects();
            imageAnim.setVisibility(VISIBLE);
        });
        findViewById(R.id.bottom_color).setOnClickListener(v -> {
            l.onClick(v);
            hideButtonSelects();
            imageColor.setVisibility(VISIBLE);
        });
        findViewById(R.id.bottom_typeface).setOnClickListener(v -> {
            l.onClick(v);
            hideButtonSelects();
            imageTypeface.setVisibility(VISIBLE);
        });
        findViewById(R.id.bottom_setting).setOnClickListener(v -> {
            l.onClick(v);
            hideButtonSelects();
            imageSetting.setVisibility(VISIBLE);
        });
        findViewById(R.id.bottom_back).setOnClickListener(v -> {
            l.onClick(v);
        });
    }
}
