/*
 * Edits one AnimTextSticker through a panel whose bottom tab bar switches a content frame between
 * an animation list, a font grid, a color panel and a settings panel. Each pick is written
 * straight into the sticker before the AnimTextStyleListener is told. Style changes send
 * onUpdateTextStyle, and animation picks send onStartPreviewAnim and onClickAnimt. Each tab switch
 * first empties the frame through delAllView and then builds a fresh child view, so every panel is
 * rebuilt from the sticker's current state. The sticker's border is shown while the panel exists
 * and turned off again by release.
 */
package nobo.svideop.animtext.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoProject;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.DefaultAnimText;
import nobo.svideop.animtext.R;
import nobo.svideop.animtext.resources.AnimTextManager;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.animtext.widgets.adapter.AnimTextAdapter;
import nobo.svideop.animtext.widgets.adapter.FontAdapter;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class AnimTextStyleView extends FrameLayout {

    private AnimTextSticker animTextSticker;
    private RecyclerView fontList;
    private RecyclerView textAnimList;
    private TextColorView textColorView;
    private AnimTextBottomView animTextBottomView;
    /**
     * Content frame that holds the current tab's view. Each del method empties it entirely.
     */
    private FrameLayout layout_2;
    private VideoProject videoProject;
    private AnimTextStyleListener listener;
    private SettingView settingView;
    /**
     * Stays set after the animation list is removed, so update and updateAnimText still act on the
     * last animation adapter until release clears it.
     */
    private AnimTextAdapter adapter;

    public AnimTextStyleView(Context context, AnimTextSticker animTextSticker, VideoProject videoProject) {
        super(context);
        this.animTextSticker = animTextSticker;
        this.videoProject = videoProject;
        iniView();
        animTextSticker.setShowBorder(true);
    }


    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_anim_text_stype, this, true);
        animTextBottomView = findViewById(R.id.anim_text_bottom_view);
        layout_2 = findViewById(R.id.text_style_fl);

        // The bottom bar passes back the clicked button, and its id picks the tab. Each tab clears
        // the frame, builds its view, then reports a name through onClickNum. With no listener,
        // the early return skips only the notification, because the view is already built. The key
        // button clears the frame without adding a view, then calls onClickKey before
        // onClickNum("reEdite").
        animTextBottomView.setOnClickListener(v -> {
            if (v.getId() == R.id.bottom_back) {
                if (listener != null) {
                    listener.onBack();
                }
            } else if (v.getId() == R.id.bottom_typeface) {
                delAllView();
                addTextFontList();
                if (listener == null) {
                    return;
                }
                listener.onClickNum("typeface");
            } else if (v.getId() == R.id.bottom_anim) {
                delAllView();
                addAnimTextView();
                if (listener == null) {
                    return;
                }
                listener.onClickNum("animText");
            } else if (v.getId() == R.id.bottom_color) {
                delAllView();
                addColorView();
                if (listener == null) {
                    return;
                }
                listener.onClickNum("color");
            } else if (v.getId() == R.id.bottom_setting) {
                delAllView();
                addSettingView();
                if (listener == null) {
                    return;
                }
                listener.onClickNum("setting");
            } else if (v.getId() == R.id.bottom_key) {
                delAllView();
                if (listener == null) {
                    return;
                }
                listener.onClickKey();
                listener.onClickNum("reEdite");
            }
        });
        // Opens on the animation list, which matches the animation marker the bottom bar shows
        // after inflation.
        addAnimTextView();
        // Consume clicks so they do not reach views below
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Every del method calls removeAllViews on the same frame, so the first call already empties
     * it. The rest reset their fields, and delAnimTextView also releases the animation adapter.
     */
    private void delAllView() {

        delColorView();
        delTextFontList();
        delAnimTextView();
        delSettingView();
    }

    /**
     * Builds a horizontal list (orientation 0 is horizontal) at full width and wrap-content
     * height, centered. Picking an item swaps the sticker's animation class, timed to the project
     * duration, then notifies the listener. The loop preselects the first resource whose class is
     * exactly the sticker's current animation class, so a subclass does not match. With no match,
     * nothing is preselected.
     */
    public void addAnimTextView() {
        textAnimList = new RecyclerView(getContext());
        AnimTextManager animTextManager = new AnimTextManager(getContext());
        adapter = new AnimTextAdapter(getContext(), animTextManager);
        textAnimList.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        textAnimList.setAdapter(adapter);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        params.gravity = Gravity.CENTER;
        layout_2.addView(textAnimList, params);
        adapter.setListener(new AnimTextAdapter.OnClickAnimTextListener() {
            @Override
            public void onClickItem(AnimTextRes animTextRes, boolean select) {
                animTextSticker.changeAnimation(animTextRes.getAnimClass(), videoProject.getDuration());
                if (listener != null) {
                    listener.onStartPreviewAnim(animTextSticker, select, animTextRes);
                    listener.onClickAnimt(animTextRes.getName());
                }
            }
        });
        for (int i = 0; i < animTextManager.getCount(); i++) {
            AnimTextRes res = (AnimTextRes) animTextManager.getRes(i);
            if (res.getAnimClass() == animTextSticker.getAnimText().getClass()) {
                adapter.setSelectPos(i);
                break;
            }
        }
    }

    /**
     * Releases the adapter taken from the list before dropping the list; the adapter field still
     * refers to it.
     */
    public void delAnimTextView() {
        layout_2.removeAllViews();
        if (textAnimList != null) {
            ((AnimTextAdapter) textAnimList.getAdapter()).release();
        }
        textAnimList = null;
    }

    /**
     * Uses a three-column grid. The clicked position indexes InstaTextView.getTfList() directly,
     * so the FontAdapter order must match that list. The selection loop compares typefaces by
     * reference and does not stop early, so if the same instance appears twice, the later index
     * wins. If nothing matches, no selection is set.
     */
    private void addTextFontList() {
        fontList = new RecyclerView(getContext());
        fontList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        final FontAdapter adapter = new FontAdapter(getContext());
        fontList.setAdapter(adapter);
        layout_2.addView(fontList);
        adapter.setOnItemPositionListener(position -> {
            Typeface tf = InstaTextView.getTfList().get(position);
            animTextSticker.setTypeface(tf);
            if (listener != null) {
                listener.onUpdateTextStyle();
            }
        });
        int index = 0;
        for (Typeface t : InstaTextView.getTfList()) {
            if (animTextSticker.getTypeface() == t) {
                adapter.setSelection(index);
            }
            index++;
        }
    }

    public void delTextFontList() {
        layout_2.removeAllViews();
        fontList = null;
    }

    private void addColorView() {
        textColorView = new TextColorView(getContext());
        // The color panel takes its starting state from the sticker before this class attaches its
        // listener.
        textColorView.iniColorState(animTextSticker);
        textColorView.setListener(new TextColorView.ChangeTextColorListener() {
            @Override
            public void onChangeBorder(TextColorRes colorRes) {
                // NONE turns the border off and COLOR turns it on with the chosen color. Any other
                // type leaves the border unchanged but still notifies.
                if (colorRes.getColorType() == TextColorRes.ColorType.NONE) {
                    animTextSticker.setUseBorder(false);
                }
                else if (colorRes.getColorType() == TextColorRes.ColorType.COLOR) {
                    animTextSticker.setUseBorder(true);
                    animTextSticker.setBorderColor(colorRes.getColor());
                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onChangeShadow(TextColorRes colorRes) {
                // BLUR and COLOR switch on a right-bottom shadow only when the shadow is currently
                // NONE, which keeps a direction already chosen in settings. BLUR sets a 2dp radius
                // converted to pixels, while COLOR sets a near-zero radius of 0.001. NONE sets the
                // alignment to NONE, which is the same value these branches test to detect an
                // absent shadow.
                if (colorRes.getColorType() == TextColorRes.ColorType.BLUR) {
                    if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor(colorRes.getColor());
                    animTextSticker.setRadiusShadow(DisplayUtil.dp2px(getContext(), 2.0f));
                }
                else if (colorRes.getColorType() == TextColorRes.ColorType.COLOR) {
                    if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
                        animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
                    }
                    animTextSticker.setShadowColor(colorRes.getColor());
                    animTextSticker.setRadiusShadow(0.001f);
                }
                else if (colorRes.getColorType() == TextColorRes.ColorType.NONE) {
                    animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
                }
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onChangeText(TextColorRes textColor) {
                // Applies the color whatever the color type is.
                animTextSticker.setTextColor(textColor.getColor());
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }


        });
        layout_2.addView(textColorView);
    }


    private void delColorView() {
        layout_2.removeAllViews();
        textColorView = null;
    }

    /**
     * Images are loaded and the sticker's current alignments shown before the listener is
     * attached. Both alignment kinds are applied to the sticker and then reported through
     * onUpdateTextStyle.
     */
    private void addSettingView() {
        settingView = new SettingView(getContext());
        settingView.loadImage();
        layout_2.addView(settingView);
        settingView.iniSettingState(animTextSticker);
        settingView.setListener(new SettingView.SettingListener() {
            @Override
            public void onShadowAlign(TextDrawer.SHADOWALIGN shadowAlign) {
                animTextSticker.setPaintShadowLayer(shadowAlign);
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }

            @Override
            public void onTextAlign(TextDrawer.TEXTALIGN textAlign) {
                animTextSticker.setTextAlign(textAlign);
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            }
        });
    }

    private void delSettingView() {
        layout_2.removeAllViews();
        settingView = null;
    }

    public AnimTextSticker getAnimTextSticker() {
        return animTextSticker;
    }

    /**
     * Clears the animation and color views and turns off the border enabled in the constructor.
     * Dropping the adapter makes update and updateAnimText do nothing afterwards.
     */
    public void release() {
        delAnimTextView();
        delColorView();
        if (animTextSticker != null) {
            animTextSticker.setShowBorder(false);
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    /**
     * Does nothing until an animation list has been built at least once. It sets DefaultAnimText
     * for the project duration, marks position 0 selected and scrolls the list to the top when it
     * is shown.
     */
    public void updateAnimText() {
        if (adapter != null) {
            if (textAnimList != null) {
                textAnimList.scrollToPosition(0);
            }
            animTextSticker.changeAnimation(DefaultAnimText.class, videoProject.getDuration());
            adapter.setSelectPos(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the animation rows, if an animation adapter exists.
     */
    public void update() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public interface AnimTextStyleListener {
        /**
         * Receives one of "typeface", "animText", "color", "setting" or "reEdite", depending on
         * the bottom button pressed.
         */
        void onClickNum(String name);

        void onClickAnimt(String name);

        void onBack();

        void onClickKey();

        void onStartPreviewAnim(AnimTextSticker animTextSticker, boolean select, AnimTextRes res);

        void onUpdateTextStyle();
    }

    /**
     * Calls onUpdateTextStyle at once, so a new listener gets one update before any user change.
     * It expects a non-null listener.
     */
    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;
        listener.onUpdateTextStyle();
    }
}
