/*
 * Builds a three-tab colour picker for an animated text sticker, with tabs for text, shadow and
 * border colour sharing one seven-column RecyclerView. iniView inflates the layout and creates one
 * palette manager and one TextColorAdapter per tab. It also wires each tab button to restyle the
 * tab row and swap in its adapter. A pick in any adapter is forwarded to the
 * ChangeTextColorListener given to setListener. iniColorState marks the sticker's current colours
 * in the three adapters, and onSizeChanged tightens the label margins when the view is short.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.resources.BorderColorManager;
import nobo.svideop.animtext.resources.ShadowColorManager;
import nobo.svideop.animtext.resources.TextColorManager;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.animtext.widgets.adapter.TextColorAdapter;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TextColorView extends FrameLayout {


    private View textButton;
    private View shadowButton;
    private View borderButton;

    private ImageView textImage;
    private ImageView shadowImage;
    private ImageView borderImage;

    private TextView tText;
    private TextView sText;
    private TextView bText;

    private RecyclerView recyclerView;

    private TextColorAdapter textAdapter;
    private TextColorAdapter shadowAdapter;
    private TextColorAdapter borderAdapter;

    private TextColorManager textManager;
    private ShadowColorManager shadowManager;
    private BorderColorManager borderManager;

    /**
     * Optional: each adapter callback checks it for null, so picks made before setListener is
     * called are dropped.
     */
    private ChangeTextColorListener listener;

    /**
     * Bound to the looper of the thread that constructs the view; onSizeChanged posts its
     * layout-parameter changes through it so they run after the current pass.
     */
    private Handler handler = new Handler();

    public interface ChangeTextColorListener {
        void onChangeText(TextColorRes item);

        void onChangeBorder(TextColorRes item);

        void onChangeShadow(TextColorRes item);
    }

    public void setListener(ChangeTextColorListener listener) {
        this.listener = listener;
    }

    public TextColorView(Context context) {
        super(context);
        iniView();
    }

    public TextColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_text_color"), this, true);
        textButton = findViewById(IdController.getIntid("btn_color_text"));
        shadowButton = findViewById(IdController.getIntid("btn_color_shadow"));
        borderButton = findViewById(IdController.getIntid("btn_color_border"));
        textImage = (ImageView) findViewById(IdController.getIntid("img_color_text"));
        shadowImage = (ImageView) findViewById(IdController.getIntid("img_color_shadow"));
        borderImage = (ImageView) findViewById(IdController.getIntid("img_color_border"));
        tText = (TextView) findViewById(IdController.getIntid("txt_color_text"));
        sText = (TextView) findViewById(IdController.getIntid("txt_color_shadow"));
        bText = (TextView) findViewById(IdController.getIntid("txt_color_border"));

        int width = DisplayUtil.getScreenWidth(getContext());
        // Screens narrower than 540 px show only the tab icons; GONE removes the labels from
        // layout rather than just hiding them.
        if(width < 540) {
            tText.setVisibility(View.GONE);
            sText.setVisibility(View.GONE);
            bText.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(IdController.getIntid("recycler_view"));

        textManager = new TextColorManager(getContext());
        borderManager = new BorderColorManager(getContext());
        shadowManager = new ShadowColorManager(getContext());

        // These handlers use textAdapter, shadowAdapter and borderAdapter, which are only assigned
        // further down. This works because no click can arrive until iniView has returned and all
        // three exist.
        textButton.setOnClickListener(v -> {
            textButton.setSelected(true);
            shadowButton.setSelected(false);
            borderButton.setSelected(false);
            tText.setTextColor(Color.parseColor("#FFeeeeee"));
            sText.setTextColor(Color.parseColor("#FF999999"));
            bText.setTextColor(Color.parseColor("#FF999999"));
            textImage.setImageResource(IdController.getIntmipmap("img_text_textcolor"));
            shadowImage.setImageResource(IdController.getIntmipmap("img_text_shadowcolor_not"));
            borderImage.setImageResource(IdController.getIntmipmap("img_text_strokecolor_not"));
            recyclerView.setAdapter(null);
            // Each tab swaps in its whole adapter, so the grid shows that tab's palette and the
            // selection its adapter holds.
            recyclerView.setAdapter(textAdapter);
        });
        shadowButton.setOnClickListener(v -> {
            textButton.setSelected(false);
            shadowButton.setSelected(true);
            borderButton.setSelected(false);
            tText.setTextColor(Color.parseColor("#FF999999"));
            sText.setTextColor(Color.parseColor("#FFeeeeee"));
            bText.setTextColor(Color.parseColor("#FF999999"));
            textImage.setImageResource(IdController.getIntmipmap("img_text_textcolor_not"));
            shadowImage.setImageResource(IdController.getIntmipmap("img_text_shadowcolor"));
            borderImage.setImageResource(IdController.getIntmipmap("img_text_strokecolor_not"));
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(shadowAdapter);
        });
        borderButton.setOnClickListener(v -> {
            textButton.setSelected(false);
            shadowButton.setSelected(false);
            borderButton.setSelected(true);
            tText.setTextColor(Color.parseColor("#FF999999"));
            sText.setTextColor(Color.parseColor("#FF999999"));
            bText.setTextColor(Color.parseColor("#FFeeeeee"));
            textImage.setImageResource(IdController.getIntmipmap("img_text_textcolor_not"));
            shadowImage.setImageResource(IdController.getIntmipmap("img_text_shadowcolor_not"));
            borderImage.setImageResource(IdController.getIntmipmap("img_text_strokecolor"));
            recyclerView.setAdapter(null);
            recyclerView.setAdapter(borderAdapter);
        });

        // Only the selected state is set for the starting tab. Its label colours and icons are not
        // set here, so they stay as the layout defines them until a tab is clicked.
        textButton.setSelected(true);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
        recyclerView.setLayoutManager(layoutManager);

        // Each tab has its own adapter over its own palette, so a selection made in one tab is
        // kept while another tab is shown.
        textAdapter = new TextColorAdapter(getContext(), textManager);
        textAdapter.setListener(item -> {
            if(listener != null)
                listener.onChangeText(item);
        });
        shadowAdapter = new TextColorAdapter(getContext(), shadowManager);
        shadowAdapter.setListener(item -> {
            if(listener != null)
                listener.onChangeShadow(item);
        });
        borderAdapter = new TextColorAdapter(getContext(), borderManager);
        borderAdapter.setListener(item -> {
            if(listener != null)
                listener.onChangeBorder(item);
        });

        recyclerView.setAdapter(textAdapter);
    }
    /**
     * Assumes each label's parent is a LinearLayout; any other parent makes the cast throw
     * ClassCastException. The label gets a 1 dp top margin, and reapplying the params requests a
     * new layout.
     */
    private void minScreenText(TextView text){
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
        params.topMargin = DisplayUtil.dip2px(getContext(),1);
        text.setLayoutParams(params);
    }
    /**
     * For each palette, selects the first entry whose colour equals the sticker's colour exactly.
     * If no entry matches, that adapter's selection is left as it was.
     */
    public void iniColorState(AnimTextSticker item) {
        int textColor = item.getTextColor();
        for(int i = 0; i < textManager.getCount(); i++) {
            if(((TextColorRes) textManager.getRes(i)).getColor() == textColor) {
                textAdapter.setSelectPos(i);
                break;
            }
        }

        // The shadow colour is only searched for when the sticker's shadow alignment is something
        // other than NONE.
        int shadowColor = item.getShadowColor();
        if(item.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE)
            shadowAdapter.setSelectPos(14);// position used when there is no shadow
        else {
            for(int i = 0; i < shadowManager.getCount(); i++) {
                if(((TextColorRes) shadowManager.getRes(i)).getColor() == shadowColor) {
                    shadowAdapter.setSelectPos(i);
                    break;
                }
            }
        }

        // Without a border, the first border palette entry is selected whatever its colour.
        if(!item.isUseBorder())
            borderAdapter.setSelectPos(0);
        else {
            int borderColor = item.getBorderColor();
            for(int i = 0; i < borderManager.getCount(); i++) {
                if(((TextColorRes) borderManager.getRes(i)).getColor() == borderColor) {
                    borderAdapter.setSelectPos(i);
                    break;
                }
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Below 180 dp of height the labels get the compact margin. Posting moves the
        // layout-params change out of the layout pass that called onSizeChanged. A later taller
        // size never restores the margin.
        if(h < DisplayUtil.dip2px(getContext(),180)) {
            handler.post(()->{
                minScreenText(tText);
                minScreenText(sText);
                minScreenText(bText);
            });
        }
    }
}
