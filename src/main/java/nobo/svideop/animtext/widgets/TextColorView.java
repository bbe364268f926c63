/*
 * Builds a color picker with three tab buttons (text, shadow, border) that share one seven-column
 * RecyclerView grid. Each button swaps in its own TextColorAdapter, which is backed by the
 * matching color manager. A pick in an adapter is forwarded to the matching
 * ChangeTextColorListener method, so the callback that fires depends on which palette the color
 * came from. iniColorState marks each palette's current choice from a sticker. onSizeChanged
 * tightens the label spacing when the view is short.
 */
package nobo.svideop.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.R;
import com.obmedex.proads.giphy.utils.UITextFont;
import nobo.svideop.animtext.resources.BorderColorManager;
import nobo.svideop.animtext.resources.ShadowColorManager;
import nobo.svideop.animtext.resources.TextColorManager;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.animtext.widgets.adapter.TextColorAdapter;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TextColorView extends FrameLayout {
    /**
     * One callback per target. onChangeText, onChangeShadow and onChangeBorder are fired only by
     * textAdapter, shadowAdapter and borderAdapter respectively.
     */
    public interface ChangeTextColorListener {
        public void onChangeText(TextColorRes colorRes);

        public void onChangeShadow(TextColorRes colorRes);

        public void onChangeBorder(TextColorRes colorRes);
    }

    public TextColorView(Context context) {
        super(context);
        iniView();
    }

    public TextColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private View textButton;
    private View shadowButton;
    private View borderButton;
    /**
     * Captions under the three buttons. They are hidden when DisplayUtil reports a screen width
     * under 540, and their top margin is reduced on short views.
     */
    private TextView tText, sText, bText;

    private TextColorManager textManager;
    private ShadowColorManager shadowManager;
    private BorderColorManager borderManager;

    private RecyclerView recyclerView;
    private TextColorAdapter textAdapter;
    private TextColorAdapter shadowAdapter;
    private TextColorAdapter borderAdapter;

    private ChangeTextColorListener listener;

    private Handler handler = new Handler();

    /**
     * The click listeners are attached before the adapters are created. This works because each
     * handler reads the adapter field only when clicked, by which time iniView has finished.
     */
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_text_color, this, true);
        textButton = findViewById(R.id.btn_color_text);
        shadowButton = findViewById(R.id.btn_color_shadow);
        borderButton = findViewById(R.id.btn_color_border);
        tText = (TextView) findViewById(R.id.txt_color_text);
        sText = (TextView) findViewById(R.id.txt_color_shadow);
        bText = (TextView) findViewById(R.id.txt_color_border);
        tText.setTypeface(UITextFont.UIFont);
        sText.setTypeface(UITextFont.UIFont);
        bText.setTypeface(UITextFont.UIFont);
        if (DisplayUtil.getScreenWidth(getContext()) < 540) {
            tText.setVisibility(View.GONE);
            sText.setVisibility(View.GONE);
            bText.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        textManager = new TextColorManager(getContext());
        borderManager = new BorderColorManager(getContext());
        shadowManager = new ShadowColorManager(getContext());

        // The three handlers differ only in which button they mark. Exactly one button ends up
        // selected, its caption turns dark (#FF4A4A4A) and the other two turn grey (#FF9B9B9B).
        textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textButton.setSelected(true);
                shadowButton.setSelected(false);
                borderButton.setSelected(false);
                tText.setTextColor(Color.parseColor("#FF4A4A4A"));
                sText.setTextColor(Color.parseColor("#FF9B9B9B"));
                bText.setTextColor(Color.parseColor("#FF9B9B9B"));
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(textAdapter);
            }
        });
        shadowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textButton.setSelected(false);
                shadowButton.setSelected(true);
                borderButton.setSelected(false);
                tText.setTextColor(Color.parseColor("#FF9B9B9B"));
                sText.setTextColor(Color.parseColor("#FF4A4A4A"));
                bText.setTextColor(Color.parseColor("#FF9B9B9B"));
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(shadowAdapter);
            }
        });
        borderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textButton.setSelected(false);
                shadowButton.setSelected(false);
                borderButton.setSelected(true);
                tText.setTextColor(Color.parseColor("#FF9B9B9B"));
                sText.setTextColor(Color.parseColor("#FF9B9B9B"));
                bText.setTextColor(Color.parseColor("#FF4A4A4A"));
                recyclerView.setAdapter(null);
                recyclerView.setAdapter(borderAdapter);
            }
        });

        // The text tab is the starting state: its button is selected here and textAdapter is
        // attached at the end. The caption colors are not set until the first click, so they keep
        // whatever the layout gives them.
        textButton.setSelected(true);
        // All three palettes use this same seven-column grid, because only the adapter is swapped.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
        recyclerView.setLayoutManager(layoutManager);
        textAdapter = new TextColorAdapter(getContext(), textManager);
        textAdapter.setListener(new TextColorAdapter.ChangeTextColorListener() {
            @Override
            public void onChange(TextColorRes colorRes) {
                if (listener != null)
                    listener.onChangeText(colorRes);
            }
        });
        shadowAdapter = new TextColorAdapter(getContext(), shadowManager);
        shadowAdapter.setListener(new TextColorAdapter.ChangeTextColorListener() {
            @Override
            public void onChange(TextColorRes colorRes) {
                if (listener != null)
                    listener.onChangeShadow(colorRes);
            }
        });
        borderAdapter = new TextColorAdapter(getContext(), borderManager);
        borderAdapter.setListener(new TextColorAdapter.ChangeTextColorListener() {
            @Override
            public void onChange(TextColorRes colorRes) {
                if (listener != null)
                    listener.onChangeBorder(colorRes);
            }
        });
        recyclerView.setAdapter(textAdapter);
    }

    /**
     * Assumes the caption sits in a LinearLayout, since the cast fails for any other kind of
     * layout params. It only sets the top margin to 1dp and never restores it.
     */
    private void minScreenText(TextView textView) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.topMargin = DisplayUtil.dpToPx(getContext(), 1.0f);
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Each palette is scanned in order and the first entry whose color int equals the sticker's
     * color exactly, alpha included, is selected. If no entry matches, that adapter's selection is
     * left as it was.
     */
    public void iniColorState(AnimTextSticker stickerView) {
        int color = stickerView.getTextColor();
        for (int i = 0; i < textManager.getCount(); i++) {
            TextColorRes colorRes = (TextColorRes) textManager.getRes(i);
            if (colorRes.getColor() == color) {
                textAdapter.setSelectPos(i);
                break;
            }
        }

        // The shadow color is only matched when the sticker has a shadow alignment. With alignment
        // NONE, the fixed index 14 is selected whatever the color is.
        color = stickerView.getShadowColor();
        if (stickerView.getShadowAlign() != TextDrawer.SHADOWALIGN.NONE) {
            for (int i = 0; i < shadowManager.getCount(); i++) {
                TextColorRes colorRes = (TextColorRes) shadowManager.getRes(i);
                if (colorRes.getColor() == color) {
                    shadowAdapter.setSelectPos(i);
                    break;
                }
            }
        } else {
            shadowAdapter.setSelectPos(14);
        }

        // A sticker without a border gets index 0 of the border palette. The sticker's border
        // color is then ignored.
        if (stickerView.isUseBorder()) {
            color = stickerView.getBorderColor();
            for (int i = 0; i < borderManager.getCount(); i++) {
                TextColorRes colorRes = (TextColorRes) borderManager.getRes(i);
                if (colorRes.getColor() == color) {
                    borderAdapter.setSelectPos(i);
                    break;
                }
            }
        } else {
            borderAdapter.setSelectPos(0);
        }
    }

    /**
     * The margin change is posted rather than applied here. setLayoutParams asks for a new layout,
     * and posting it lets the current layout pass finish first. The check runs on every size
     * change, but nothing undoes the margins when the height grows back past 180dp.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h < DisplayUtil.dpToPx(getContext(), 180.0f)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    minScreenText(tText);
                    minScreenText(sText);
                    minScreenText(bText);
                }
            });
        }
    }

    /**
     * The listener may stay null. Each adapter callback checks it first, so color picks made
     * before it is set are dropped.
     */
    public void setListener(ChangeTextColorListener listener) {
        this.listener = listener;
    }
}
