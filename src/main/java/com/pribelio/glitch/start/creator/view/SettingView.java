/*
 * A text-style panel inflated from a layout found by name through IdController, with an alignment
 * tab and a shadow tab. Tab buttons swap which FrameLayout is visible, plus selection, label
 * colours and icons. Alignment images keep one selected and report a TEXTALIGN. Shadow seek bar
 * positions 0 to 9 map to SHADOWALIGN values, and iniSettingState runs the reverse mapping to
 * restore the controls from a sticker. The panel starts on the alignment tab with left selected.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.widgets.ShadowSeekBar;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class SettingView extends FrameLayout {
    private View btnAlignment, btnShadow;
    private ShadowSeekBar bar;
    private ImageView imgAlignment, imgShadow;
    private FrameLayout fl_alignment, fl_shadow;
    private ImageView imgLeft, imgCenter, imgRight;
    /**
     * Receives alignment and shadow choices; set through setListener.
     */
    private SettingListener listener
           ;
    private TextView txt_setting_shadow,txt_setting_alignment;
    private Handler handler=new Handler();
    public interface SettingListener {
        void onTextAlign(TextDrawer.TEXTALIGN align);

        void onShadowAlign(TextDrawer.SHADOWALIGN align);
    }

    public SettingView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated views its children, which the findViewById
        // calls below rely on.
        mInflater.inflate(IdController.getIntlayout("view_text_setting"), this, true);
        btnAlignment = findViewById(IdController.getIntid("btn_setting_alignment"));
        btnShadow = findViewById(IdController.getIntid("btn_setting_shadow"));
        imgAlignment = (ImageView) findViewById(IdController.getIntid("img_setting_alignment"));
        imgShadow = (ImageView) findViewById(IdController.getIntid("img_setting_shadow"));

        // Initial icons match the alignment tab, which starts selected.
        imgAlignment.setImageResource(IdController.getIntmipmap("img_text_aliignment"));
        imgShadow.setImageResource(IdController.getIntmipmap("img_text_shadowcolor_not"));


        bar = (ShadowSeekBar) findViewById(IdController.getIntid("shadow_seek_bar"));
        fl_alignment = (FrameLayout) findViewById(IdController.getIntid("fl_alignment"));
        fl_shadow = (FrameLayout) findViewById(IdController.getIntid("fl_shadow"));

        imgLeft = (ImageView) findViewById(IdController.getIntid("alignment_left_img"));
        imgCenter = (ImageView) findViewById(IdController.getIntid("alignment_centre_img"));
        imgRight = (ImageView) findViewById(IdController.getIntid("alignment_right_img"));

        txt_setting_alignment=(TextView)findViewById(IdController.getIntid("txt_setting_alignment"));
        txt_setting_shadow=(TextView)findViewById(IdController.getIntid("txt_setting_shadow"));
        // hide the button labels on narrow screens
        if(DisplayUtil.getScreenWidth(getContext())<540)
        {
            txt_setting_alignment.setVisibility(GONE);
            txt_setting_shadow.setVisibility(GONE);

        }

        // The shadow tab shows its panel and hides the alignment one. It lightens its own label,
        // greys the other, and swaps both icons to match.
        btnShadow.setOnClickListener(v -> {
            fl_shadow.setVisibility(View.VISIBLE);
            fl_alignment.setVisibility(View.GONE);
            btnAlignment.setSelected(false);
            btnShadow.setSelected(true);

            txt_setting_alignment.setTextColor(Color.parseColor("#FF999999"));
            txt_setting_shadow.setTextColor(Color.parseColor("#FFeeeeee"));

            imgAlignment.setImageResource(IdController.getIntmipmap("img_text_aliignment_not"));
            imgShadow.setImageResource(IdController.getIntmipmap("img_text_shadowcolor"));

        });
        // Mirror of the shadow tab handler, restoring the starting look.
        btnAlignment.setOnClickListener(v -> {
            fl_shadow.setVisibility(View.GONE);
            fl_alignment.setVisibility(View.VISIBLE);
            btnAlignment.setSelected(true);
            btnShadow.setSelected(false);

            txt_setting_alignment.setTextColor(Color.parseColor("#FFeeeeee"));
            txt_setting_shadow.setTextColor(Color.parseColor("#FF999999"));
            imgAlignment.setImageResource(IdController.getIntmipmap("img_text_aliignment"));
            imgShadow.setImageResource(IdController.getIntmipmap("img_text_shadowcolor_not"));
        });
        // Each alignment image takes the selection and reports its alignment when a listener is
        // set.
        imgLeft.setOnClickListener(v -> {
            showTextAlignButton(imgLeft);
            if (listener != null) {
                listener.onTextAlign(TextDrawer.TEXTALIGN.LEFT);
            }
        });
        imgRight.setOnClickListener(v -> {
            showTextAlignButton(imgRight);
            if (listener != null) {
                listener.onTextAlign(TextDrawer.TEXTALIGN.RIGHT);
            }
        });
        imgCenter.setOnClickListener(v -> {
            showTextAlignButton(imgCenter);
            if (listener != null) {
                listener.onTextAlign(TextDrawer.TEXTALIGN.CENTER);
            }
        });
        btnAlignment.setSelected(true);
        imgLeft.setSelected(true);
        // The position-to-shadow order must match iniSettingState's reverse mapping; a position
        // outside 0 to 9 does nothing.
        bar.setListener(position -> {
            switch (position) {
                case 0:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.NONE);
                    break;
                case 1:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.CENTER);
                    break;
                case 2:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.TOP);
                    break;
                case 3:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT_TOP);
                    break;
                case 4:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT);
                    break;
                case 5:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    break;
                case 6:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.BOTTOM);
                    break;
                case 7:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT_BOTTOM);
                    break;
                case 8:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT);
                    break;
                case 9:
                    listener.onShadowAlign(TextDrawer.SHADOWALIGN.LEFT_TOP);
                    break;
            }
        });
    }

    /**
     * Clears all three alignment images first, so only the given one stays selected.
     */
    private void showTextAlignButton(View v) {
        imgLeft.setSelected(false);
        imgCenter.setSelected(false);
        imgRight.setSelected(false);
        v.setSelected(true);
    }

    /**
     * Syncs the controls to a sticker without calling the listener. An alignment other than left,
     * right or center leaves the buttons unchanged, and an unmatched shadow leaves position 0.
     */
    public void iniSettingState(AnimTextSticker ts) {
        switch (ts.getTextAlign()) {
            case LEFT:
                showTextAlignButton(imgLeft);
                break;
            case RIGHT:
                showTextAlignButton(imgRight);
                break;
            case CENTER:
                showTextAlignButton(imgCenter);
                break;
        }
        int position = 0;
        switch (ts.getShadowAlign()) {
            case NONE:
                position = 0;

                break;
            case CENTER:
                position = 1;

                break;
            case TOP:
                position = 2;

                break;
            case RIGHT_TOP:
                position = 3;

                break;
            case RIGHT:
                position = 4;

                break;
            case RIGHT_BOTTOM:
                position = 5;

                break;
            case BOTTOM:
                position = 6;

                break;
            case LEFT_BOTTOM:
                position = 7;

                break;
            case LEFT:
                position = 8;

                break;
            case LEFT_TOP:
                position = 9;

                break;
        }
        bar.setNowPosition(position);

    }

    /**
     * Passes straight through to the shadow seek bar.
     */
    public void loadImage() {
        bar.loadImage();
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }
}
