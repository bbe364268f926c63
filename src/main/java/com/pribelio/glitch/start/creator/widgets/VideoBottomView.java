/*
 * Bottom toolbar of editing buttons: background, sticker, music, filter, text and effects. The red
 * dots on sticker and effects are hidden once a stored preference equals the code for that
 * material. The first click on either button stores the code and hides its dot. setOnClickListener
 * both wires every button to the caller's listener and sizes all six buttons, so the buttons keep
 * their layout widths until it is called.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.R;

import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoBottomView extends FrameLayout {
    /**
     * Preference key and code pairs, one per material. For sticker and effects, a stored int equal
     * to the code means the red dot has already been seen.
     */
    private static final String MUSIC_MATERIAL_KEY = "music_material_key";//音乐素材Key
    private static final int MUSIC_MATERIAL_CODE = 2;//音乐素材code

    private static final String STICKER_MATERIAL_KEY = "new_sticker_material";//贴纸素材Key
    private static final int STICKER_MATERIAL_CODE = 9;//贴纸素材code

    private static final String TEXT_MATERIAL_KEY = "text_material_key";//字体素材Key
    private static final int TEXT_MATERIAL_CODE = 1;//字体素材code

    private static final String Adjust_MATERIAL_KEY = "adjust_material_key";//调整素材Key
    private static final int Adjust_MATERTERIAL_CODE = 7;//调整素材code

    private static final String EFFECTS_MATERIAL_KEY = "new_effects_material";//效果素材Key
    private static final int EFFECTS_MATERIAL_CODE = 6;//效果素材code

    private Context mContext;

    public VideoBottomView(Context context) {
        super(context);
        mContext=context;
        iniView();
    }

    public VideoBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_bottom, this, true);

        // These literals equal STICKER_MATERIAL_KEY/CODE and EFFECTS_MATERIAL_KEY/CODE. Changing
        // one side without the other breaks the red dot check.
        int stickermaterialType = PreferencesUtil.getInt(mContext, "Tag", "new_sticker_material");
        if (stickermaterialType == 9) {
            findViewById(R.id.sticker_red_dot).setVisibility(GONE);
        }
        int effectsMaterialType = PreferencesUtil.getInt(mContext, "Tag", "new_effects_material");
        if (effectsMaterialType == 6) {
            findViewById(R.id.effect_red_dot).setVisibility(GONE);
        }

    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The root view gets the listener too, besides each button.
        super.setOnClickListener(listener);
        findViewById(R.id.btn_background).setOnClickListener(listener);
        findViewById(R.id.btn_sticker).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded first; then the sticker code is stored so the dot stays
                // hidden on later inflations.
                listener.onClick(v);
                int materialType = PreferencesUtil.getInt(mContext, "Tag", STICKER_MATERIAL_KEY);
                int code = STICKER_MATERIAL_CODE; //贴纸素材判断
                if (materialType != code) {
                    PreferencesUtil.putInt(mContext, "Tag", STICKER_MATERIAL_KEY, code);
                    findViewById(R.id.sticker_red_dot).setVisibility(GONE);
                }

            }
        });
        findViewById(R.id.btn_music).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        findViewById(R.id.btn_filter).setOnClickListener(listener);
        findViewById(R.id.btn_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        findViewById(R.id.btn_effects).setOnClickListener(new OnClickListener() {//效果
            @Override
            public void onClick(View v) {
                // Same pattern as the sticker button, using the effects key and code 6 as
                // literals.
                listener.onClick(v);
                int type = PreferencesUtil.getInt(mContext, "Tag", "new_effects_material");
                if (type!=6){//效果素材
                    PreferencesUtil.putInt(mContext, "Tag", "new_effects_material", 6);
                    findViewById(R.id.effect_red_dot).setVisibility(GONE);//效果
                }
            }
        });

        setTextFace(R.id.txt_bottom_sticker);
        setTextFace(R.id.txt_bottom_text);
        setTextFace(R.id.txt_bottom_music);
        setTextFace(R.id.txt_bottom_filter);
        setTextFace(R.id.txt_bottom_effects);

        // One LayoutParams object is shared by all six buttons, each one a seventh of the screen
        // width; for example, 1080 px gives 154 px. The cast requires the buttons to sit in a
        // LinearLayout.
        View view=findViewById(R.id.btn_filter);
        LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width=DisplayUtil.getScreenWidth(getContext())/7;
        view.setLayoutParams(layoutParams);
        findViewById(R.id.btn_music).setLayoutParams(layoutParams);
        findViewById(R.id.btn_sticker).setLayoutParams(layoutParams);
        findViewById(R.id.btn_text).setLayoutParams(layoutParams);
        findViewById(R.id.btn_background).setLayoutParams(layoutParams);
        findViewById(R.id.btn_effects).setLayoutParams(layoutParams);
    }

    public void setTextFace(int viewId) {
        TextView textView = (TextView) findViewById(viewId);
    }
}
