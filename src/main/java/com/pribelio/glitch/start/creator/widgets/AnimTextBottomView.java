/*
 * Acts as the bottom toolbar for text editing: it inflates its layout into itself and sends the
 * clicks of its child buttons to one listener. setOnClickListener wires every button and also
 * looks up the five icon views, so it must be called before any tab can show as selected. The four
 * tab buttons reset all icons and then show their own selected icon, while the key and back
 * buttons only forward the click.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pribelio.glitch.start.creator.application.IdController;

public class AnimTextBottomView extends FrameLayout {
    //底层图标
    private ImageView imageKey;
    private ImageView imgAnim;
    private ImageView imgColor;
    private ImageView imgTypeface;
    private ImageView imgSetting;

    public AnimTextBottomView(Context context) {
        super(context);
        iniView();
    }

    public AnimTextBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * Returns every icon, the keyboard one included, to its unselected image.
     */
    private void hideButtonSelects(){
        imageKey.setImageResource(IdController.getIntmipmap("img_text_keyboard"));
        imgAnim.setImageResource(IdController.getIntmipmap("img_text_effect"));
        imgColor.setImageResource(IdController.getIntmipmap("img_text_color"));
        imgTypeface.setImageResource(IdController.getIntmipmap("img_text_font"));
        imgSetting.setImageResource(IdController.getIntmipmap("img_text_adjust"));
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int inlayOut = IdController.getIntlayout( "view_anim_text_bottom");
        inflater.inflate(inlayOut, this, true);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);
        // The listener receives the child view that was clicked, so it can tell the buttons apart
        // by id.
        findViewById(IdController.getIntid( "bottom_key")).setOnClickListener(v -> l.onClick(v));

        findViewById(IdController.getIntid( "bottom_back")).setOnClickListener(v -> l.onClick(v));

        imageKey = ((ImageView) findViewById(IdController.getIntid("image_key")));
        imgAnim = ((ImageView) findViewById(IdController.getIntid("img_anim")));
        imgColor = ((ImageView) findViewById(IdController.getIntid( "image_color")));
        imgTypeface = ((ImageView) findViewById(IdController.getIntid( "image_typeface")));
        imgSetting = ((ImageView) findViewById(IdController.getIntid("image_setting")));


        // Resetting first leaves only this tab's selected image showing. bottom_key changes no
        // icon, so pressing it leaves the last tab highlighted.
        findViewById(IdController.getIntid( "bottom_anim")).setOnClickListener(v ->
                {
                    l.onClick(v);
                    hideButtonSelects();
                    imgAnim.setImageResource(IdController.getIntmipmap("img_text_effect_select"));
                }
        );
        findViewById(IdController.getIntid( "bottom_color")).setOnClickListener(v ->
                {
                    l.onClick(v);
                    hideButtonSelects();
                    imgColor.setImageResource(IdController.getIntmipmap("img_text_color_select"));
                }
        );
        findViewById(IdController.getIntid( "bottom_typeface")).setOnClickListener(v ->
        {
            l.onClick(v);
            hideButtonSelects();
            imgTypeface.setImageResource(IdController.getIntmipmap("img_text_font_select"));
        });
        findViewById(IdController.getIntid("bottom_setting")).setOnClickListener(v ->
                {
                    l.onClick(v);
                    hideButtonSelects();
                    imgSetting.setImageResource(IdController.getIntmipmap("img_text_adjust_select"));
                }
        );
    }
}
