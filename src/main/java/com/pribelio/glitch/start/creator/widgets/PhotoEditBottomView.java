/*
 * Bottom toolbar of photo-editing actions inside a horizontal scroll bar. iniView sizes the bar so
 * the buttons either span the screen or overflow and scroll, then installs an empty click
 * listener. setOnClickListener is overridden so one listener is set on the view itself and on all
 * eight action buttons, and callers tell the buttons apart by the clicked view.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PhotoEditBottomView extends FrameLayout {

    private static boolean isScroll = true;

    private Handler handler = new Handler();
    private HorizontalScrollView bottomScroll;
    private int buttonWidth;

    /**
     * 构造方法
     */
    public PhotoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * 构造方法
     */
    public PhotoEditBottomView(Context context, boolean choosePhotoMode) {
        super(context);
        iniView();
    }

    /**
     * 初始化view
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_photo_edit"), this, true);

        // Button width assumes 5.5 buttons visible in the screen minus 60 dp, times 7 buttons.
        // E.g. screen 1080 px at density 3: (1080-180)/5.5*7 is about 1145.
        buttonWidth = (int) ((DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getContext(), 60.0F)) / 5.5f * 7f);
        View bar = findViewById(IdController.getIntid("edit_bar_layout"));
        // This holds only on screens narrower than 280 dp; there the bar is screen minus 50 dp.
        // Otherwise the bar takes the computed width and scrolls, e.g. 1145 px on a 1080 px
        // screen.
        if (DisplayUtil.getScreenWidth(getContext()) > buttonWidth) {
            int barWidth = DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getContext(), 50.0F);
            bar.setLayoutParams(new FrameLayout.LayoutParams(barWidth, LayoutParams.MATCH_PARENT));
            bar.setMinimumWidth(barWidth);
        } else {
            bar.setLayoutParams(new FrameLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT));
            bar.setMinimumWidth(buttonWidth);
        }
        bottomScroll = (HorizontalScrollView) findViewById(IdController.getIntid("edit_bar_scroll"));
        setTextFace(IdController.getIntid("txt_edit_copy"));
        setTextFace(IdController.getIntid("txt_edit_anim"));
        setTextFace(IdController.getIntid("txt_edit_time"));
        setTextFace(IdController.getIntid("txt_edit_flip"));
        setTextFace(IdController.getIntid("txt_edit_mirror"));
        setTextFace(IdController.getIntid("txt_edit_filter"));
        setTextFace(IdController.getIntid("txt_edit_rotate"));

        // 阻断事件传递
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The root view gets the same listener, so taps on empty bar space still land here and do
        // not reach views underneath.
        super.setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_hide")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_anim")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_time")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_copy")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_flip")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_mirror")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_filter")).setOnClickListener(listener);
        findViewById(IdController.getIntid("btn_rotate")).setOnClickListener(listener);
    }

    public void setTextFace(int res) {
        TextView txt = (TextView) findViewById(res);
    }


}
