package nobo.svideop.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.R;
import nobo.svideop.animtext.UITextFont;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * Settings panel with two tabs: text alignment and shadow direction. Only one tab's frame is
 * visible at a time.
 */
public class SettingView extends FrameLayout {

    private SettingListener listener;
    private View btnAlignment;
    private View btnShadow;
    private FrameLayout fl_shadow;
    private ShadowSeekBar bar;
    private Handler handler;
    private FrameLayout fl_alignment;
    private ImageView imgLeft;
    private ImageView imgRight;
    private ImageView imgCenter;
    private TextView txt_setting_alignment;
    private TextView txt_setting_shadow;

    public SettingView(Context context) {
        super(context);
        handler = new Handler();
        iniView();
    }

    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_text_setting, this, true);
        btnAlignment = findViewById(R.id.btn_setting_alignment);
        btnShadow = findViewById(R.id.btn_setting_shadow);
        bar = findViewById(R.id.shadow_seek_bar);
        fl_alignment = findViewById(R.id.fl_alignment);
        fl_shadow = findViewById(R.id.fl_shadow);
        imgLeft = findViewById(R.id.alignment_left_img);
        imgCenter = findViewById(R.id.alignment_centre_img);
        imgRight = findViewById(R.id.alignment_right_img);
        txt_setting_alignment = findViewById(R.id.txt_setting_alignment);
        txt_setting_shadow = findViewById(R.id.txt_setting_shadow);
        txt_setting_alignment.setTypeface(UITextFont.UIFont);
        txt_setting_shadow.setTypeface(UITextFont.UIFont);
        // The tab labels are hidden when DisplayUtil reports a screen width below 540.
        if (DisplayUtil.getScreenWidth(getContext()) < 540) {
            txt_setting_alignment.setVisibility(GONE);
            txt_setting_shadow.setVisibility(GONE);
        }

        // The tabs are exclusive. The selected tab's label gets the darker color and the other the
        // lighter one.
        btnShadow.setOnClickListener(v -> {
            fl_shadow.setVisibility(VISIBLE);
            fl_alignment.setVisibility(GONE);
            v.setSelected(true);
            btnAlignment.setSelected(false);
            txt_setting_alignment.setTextColor(Color.parseColor("#FF9B9B9B"));
            txt_setting_shadow.setTextColor(Color.parseColor("#FF4A4A4A"));
        });
        btnAlignment.setOnClickListener(v -> {
            fl_shadow.setVisibility(GONE);
            fl_alignment.setVisibility(VISIBLE);
            v.setSelected(true);
            btnShadow.setSelected(false);
            txt_setting_alignment.setTextColor(Color.parseColor("#FF4A4A4A"));
            txt_setting_shadow.setTextColor(Color.parseColor("#FF9B9B9B"));
        });

        // The button highlight is updated before the listener is told, so the highlight changes
        // even without a listener.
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
        // Initial state is the alignment tab with left alignment. iniSettingState can later move
        // the alignment highlight.
        btnAlignment.setSelected(true);
        imgLeft.setSelected(true);
        txt_setting_alignment.setTextColor(Color.parseColor("#FF4A4A4A"));
        // Seek bar positions 0 to 9 map to shadow directions. This mapping must stay the exact
        // inverse of the one in iniSettingState. Values outside 0 to 9 are ignored. Unlike the
        // alignment buttons, there is no null check, so a listener must be set before the bar
        // reports a value.
        bar.setListener(value -> {
            switch (value) {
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

    private void showTextAlignButton(View v) {
        imgLeft.setSelected(false);
        imgCenter.setSelected(false);
        imgRight.setSelected(false);
        v.setSelected(true);
    }

    public void setListener(SettingListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the sticker's current alignment and shadow direction into the controls. A null
     * alignment or shadow direction throws NullPointerException in the switch. An alignment other
     * than LEFT, CENTER or RIGHT leaves the buttons unchanged. An unlisted shadow direction falls
     * back to position 0.
     */
    public void iniSettingState(AnimTextSticker animTextSticker) {
        int select = 0;
        TextDrawer.TEXTALIGN textAlign = animTextSticker.getTextAlign();
        switch (textAlign) {
            case LEFT:
                showTextAlignButton(imgLeft);
                break;
            case CENTER:
                showTextAlignButton(imgCenter);
                break;
            case RIGHT:
                showTextAlignButton(imgRight);
                break;
        }
        TextDrawer.SHADOWALIGN shadowalign = animTextSticker.getShadowAlign();
        switch (shadowalign) {

            case NONE:
                select = 0;
                break;
            case CENTER:
                select = 1;
                break;
            case TOP:
                select = 2;
                break;
            case RIGHT_TOP:
                select = 3;
                break;
            case RIGHT:
                select = 4;
                break;
            case RIGHT_BOTTOM:
                select = 5;
                break;
            case BOTTOM:
                select = 6;
                break;
            case LEFT_BOTTOM:
                select = 7;
                break;
            case LEFT:
                select = 8;
                break;
            case LEFT_TOP:
                select = 9;
                break;
        }
        bar.setNowPosition(select);
    }

    public interface SettingListener {
        void onShadowAlign(TextDrawer.SHADOWALIGN shadowAlign);

        void onTextAlign(TextDrawer.TEXTALIGN textAlign);
    }

    /**
     * AnimTextStyleView calls this before adding the view.
     */
    public void loadImage() {
        bar.loadImage();
    }
}
