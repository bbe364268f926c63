/*
 * Shows a dialog for choosing the video's aspect ratio from five options: original, 1:1, 4:5, 16:9
 * and 9:16. onCreate inflates the layout, fills five parallel lists (labels, icons, clickable
 * rows, selected icons and unselected icons) in option order, then preselects option 0. Clicking a
 * row highlights it, dims the others and stores the choice in select, which callers read through
 * getSelect. The confirm listener can only be attached once onCreate has run, because the confirm
 * button is looked up there.
 */
package com.pribelio.glitch.start.creator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 视频尺寸
 */
public class VideoSizeDialog extends Dialog
        implements View.OnClickListener {
    private Context context;
    private List<LinearLayout> btnList;
    private List<ImageView> imgList;
    private List<TextView> tvList;
    private List<Integer> uncheckedRes;
    private List<Integer> selectRes;
    private Button btnCancel;
    private Button btnConfrim;
    /**
     * The chosen ratio as text: "0" for the original size, otherwise width over height as a float
     * string such as "1.0" or "0.8".
     */
    private String select = "0";
    private boolean isOneUnavailable;

    /**
     * The lists are created here but filled in initLayout, so their contents exist only after
     * onCreate.
     */
    public VideoSizeDialog(Context context, int themeResId, boolean isOneUnavailable) {
        super(context, themeResId);
        this.context = context;
        this.isOneUnavailable = isOneUnavailable;
        tvList = new ArrayList<>();
        imgList = new ArrayList<>();
        btnList = new ArrayList<>();
    }

    private void initLayout() {
        // The view must be added before the findViewById calls below, which search the dialog's
        // content.
        View view = LayoutInflater.from(context).inflate(IdController.getIntlayout("dialog_video_size"), null);
        view.setPadding(DisplayUtil.dip2px(context, 20), 0, DisplayUtil.dip2px(context, 20), 0);
        // The content is a fixed 350 by 215 dp, with 20 dp of horizontal padding.
        addContentView(view, new ViewGroup.LayoutParams(DisplayUtil.dip2px(context, 350), DisplayUtil.dip2px(context, 215)));

        TextView tv_dialog_video_size = findViewById(IdController.getIntid("tv_dialog_video_size"));
        tv_dialog_video_size.setTypeface(VideoApplication.TextFont);

        Button btn_video_size_cancel = findViewById(IdController.getIntid("btn_video_size_cancel"));
        btn_video_size_cancel.setTypeface(VideoApplication.TextFont);
        Button btn_video_size_confirm = findViewById(IdController.getIntid("btn_video_size_confirm"));
        btn_video_size_confirm.setTypeface(VideoApplication.TextFont);

        // This order sets the option index that every other list and onClick rely on: 0 original,
        // 1 1:1, 2 4:5, 3 16:9, 4 9:16.
        tvList.add((TextView) findViewById(IdController.getIntid("tv_video_size_original_size")));
        tvList.add((TextView) findViewById(IdController.getIntid("tv_video_size_1b1")));
        tvList.add((TextView) findViewById(IdController.getIntid("tv_video_size_4b5")));
        tvList.add((TextView) findViewById(IdController.getIntid("tv_video_size_16b9")));
        tvList.add((TextView) findViewById(IdController.getIntid("tv_video_size_9b16")));
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setTypeface(VideoApplication.ThemeFont);
        }
        // Runs after the ThemeFont loop, so the labels end up with DialogFont.
        for (int i = 0; i < tvList.size(); i++) {
            tvList.get(i).setTypeface(VideoApplication.DialogFont);
        }
        imgList.add((ImageView) findViewById(IdController.getIntid("img_video_size_original_size")));
        imgList.add((ImageView) findViewById(IdController.getIntid("img_video_size_1b1")));
        imgList.add((ImageView) findViewById(IdController.getIntid("img_video_size_4b5")));
        imgList.add((ImageView) findViewById(IdController.getIntid("img_video_size_16b9")));
        imgList.add((ImageView) findViewById(IdController.getIntid("img_video_size_9b16")));

        btnList.add((LinearLayout) findViewById(IdController.getIntid("btn_video_size_original_size")));
        btnList.add((LinearLayout) findViewById(IdController.getIntid("btn_video_size_1b1")));
        btnList.add((LinearLayout) findViewById(IdController.getIntid("btn_video_size_4b5")));
        btnList.add((LinearLayout) findViewById(IdController.getIntid("btn_video_size_16b9")));
        btnList.add((LinearLayout) findViewById(IdController.getIntid("btn_video_size_9b16")));

        // Icon ids for the selected and unselected states, indexed like imgList.
        selectRes = new ArrayList<>();
        selectRes.add(IdController.getIntmipmap("img_size_original"));
        selectRes.add(IdController.getIntmipmap("img_size_ins_select"));
        selectRes.add(IdController.getIntmipmap("img_size_insl"));
        selectRes.add(IdController.getIntmipmap("img_size_youtobe"));
        selectRes.add(IdController.getIntmipmap("img_size_douyin"));

        uncheckedRes = new ArrayList<>();
        uncheckedRes.add(IdController.getIntmipmap("img_size_original_not"));
        uncheckedRes.add(IdController.getIntmipmap("img_size_ins"));
        uncheckedRes.add(IdController.getIntmipmap("img_size_insl_not"));
        uncheckedRes.add(IdController.getIntmipmap("img_size_youtobe_not"));
        uncheckedRes.add(IdController.getIntmipmap("img_size_douyin_not"));

        // Same ids as the two buttons looked up above; these fields keep the references for the
        // listeners.
        btnCancel = (Button) findViewById(IdController.getIntid("btn_video_size_cancel"));
        btnConfrim = (Button) findViewById(IdController.getIntid("btn_video_size_confirm"));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        for (int i = 0; i < btnList.size(); i++) {
            btnList.get(i).setOnClickListener(this);
        }
        if (!isOneUnavailable) {
            select = "0";
        }
        // Calls onClick with the first row so the dialog opens with the original size highlighted
        // and select set to "0".
        onClick(btnList.get(0));
    }

    public String getSelect() {
        return select;
    }

    @Override
    public void onClick(View v) {
        // Matches v by reference against each row. The matching index sets select and gets the
        // highlight color and selected icon, and every other row gets grey text and its unselected
        // icon. A view that is not in btnList leaves select unchanged and dims all rows.
        for (int i = 0; i < btnList.size(); i++) {
            if (v == btnList.get(i)) {
                if (i == 0) {
                    select = "0";
                } else if (i == 1) {
                    select = String.valueOf(1f);
                } else if (i == 2) {
                    select = String.valueOf(4f / 5);
                } else if (i == 3) {
                    select = String.valueOf(16f / 9);
                } else if (i == 4) {
                    select = String.valueOf(9f / 16);
                }
                tvList.get(i).setTextColor(context.getResources().getColor(IdController.getIntcolor("video_size_tv_select")));
                imgList.get(i).setImageResource(selectRes.get(i));
            } else {
                tvList.get(i).setTextColor(0xff999999);
                imgList.get(i).setImageResource(uncheckedRes.get(i));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    /**
     * btnConfrim is assigned in initLayout during onCreate, so this must be called after the
     * dialog has been created, for example after show().
     */
    public void setOnConfirmClikListener(View.OnClickListener listener) {
        btnConfrim.setOnClickListener(listener);
    }

    /**
     * Wraps the given listener in a null check, so passing null installs a wrapper that does
     * nothing on dismiss.
     */
    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (listener != null) {
                    listener.onDismiss(di);
                }
            }
        });
    }
}
