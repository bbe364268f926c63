/*
 * Shows a dialog that offers one resource together with the other resources from the same manager
 * that share its getBuyMaterial value. onCreate builds the layout and picks whichever manager
 * holds the resource. It then collects the matching resources, lays out their icons and writes the
 * count into the heading. The two buttons only forward to the WatchAdinterface set through
 * setWatchAdlister, and the dialog does not dismiss itself on them. Icon bitmaps are tracked in
 * imageViewList so that the dismiss wrapper can recycle them.
 */
package com.pribelio.glitch.start.creator.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;
import com.pribelio.glitch.start.creator.resources.EffectItemMananger;
import com.pribelio.glitch.start.creator.resources.TransManager;

import java.util.ArrayList;
import java.util.List;

import lib.image.bitmap.util.ImageViewRecycler;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class WatchAdDialog extends Dialog {
    private WBRes wbRes;
    private TextView topText;
    private WatchAdinterface watchAdlister;
    /**
     * Image views that hold resource icon bitmaps; iniIcons fills the list and the dismiss wrapper
     * empties it after recycling.
     */
    private List<ImageView> imageViewList;
    private Context context;

    public WatchAdDialog(Context context, int themeResId, WBRes res) {
        super(context, themeResId);
        wbRes = res;
        this.context = context;
        wbRes = res;
        imageViewList = new ArrayList<>();
    }


    /**
     * Adds up to three icon tiles to icon_layout in list order, then one extra "more" tile if the
     * list is longer. With 5 resources this gives 3 icons plus the more tile; with 3 or fewer, one
     * tile each and no more tile. It must run after setContentView, because it looks up
     * icon_layout in the dialog content.
     */
    private void iniIcons(List<WBRes> resList) {
        int size = DisplayUtil.dp2px(this.getContext(), 58);//设定条目尺寸
        int resListCount = resList.size();

        int showCount = 3;
        if (resListCount < showCount) {
            showCount = resListCount;
        }

        int inID = IdController.getIntid( "image_watermark_cancel");

        int inLayoutID = IdController.getIntlayout( "item_watch_ad_icon");

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout iconLayout = (LinearLayout) findViewById(IdController.getIntid("icon_layout"));
        for (int i = 0; i < showCount; i++) {
            WBRes res = resList.get(i);

            View view = inflater.inflate(inLayoutID, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;

            ImageView img = view.findViewById(inID);
            img.setImageBitmap(res.getIconBitmap());
            iconLayout.addView(view, lp);

            imageViewList.add(img);
        }

        //超过3个 增加一个子项 "更多"图标
        if (resList.size() > showCount) {
            View view = inflater.inflate(inLayoutID, null, false);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;

            ImageView img = view.findViewById(inID);

            View videoTag = view.findViewById(IdController.getIntid("img_seen_icon"));
            videoTag.setVisibility(View.GONE);
            img.setImageResource(IdController.getIntmipmap("img_videoad_andmore"));
            iconLayout.addView(view, lp);
        }
    }

    private void initLayout() {
        setContentView(IdController.getIntlayout("dialog_watch_ad"));
        topText = findViewById(IdController.getIntid("top_text"));

        int txt_cancel_agreeID = IdController.getIntid("txt_cancel_agree");
        findViewById(txt_cancel_agreeID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchAdlister != null) {
                    watchAdlister.onClickWatchAd();
                }
            }
        });

        int txt_cancel_breakID = IdController.getIntid("txt_cancel_break");
        findViewById(txt_cancel_breakID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchAdlister != null) {
                    watchAdlister.onClickCancelAd();
                }
            }
        });

        topText.setTypeface(VideoApplication.DialogFont);
        ((TextView) findViewById(txt_cancel_agreeID)).setTypeface(VideoApplication.DialogFont);
        ((TextView) findViewById(txt_cancel_breakID)).setTypeface(VideoApplication.DialogFont);

        //添加所有相对的项目
        List<WBRes> resList = new ArrayList<>(); //所有的相关项目列表

        EffectItemMananger effectManager = EffectItemMananger.getInstance(context);//特定素材管理
        WBManager manager = effectManager;
        // The effect manager is kept only when it holds the resource. The transition manager is
        // checked next and wins if both hold it.
        if (!effectManager.contains(wbRes)) {
            manager = null;
        }
        TransManager tManager = TransManager.getInstance(context);//转场素材管理
        if (tManager.contains(wbRes)) {
            manager = tManager;
        }
        // When neither manager holds the resource, the dialog shows no icons and the heading keeps
        // the text from its layout.
        if (manager == null) {
            return;
        }
        // The offered resource is added first, so it is always the first tile shown.
        resList.add(wbRes);
        //相同支付方式的 显示的列表
        for (int i = 0; i < manager.getCount(); i++) {
            WBRes res = manager.getRes(i);
            // The comparison is by reference, so only the same object is skipped. Every other
            // resource is kept when its getBuyMaterial value equals the offered one's.
            if (res == wbRes) {
                continue;
            } else if (res.getBuyMaterial() == wbRes.getBuyMaterial()) {
                resList.add(res);
            }
        }
        //根据列表初始化图片
        iniIcons(resList);

        // The count includes the offered resource, so an item with two matching siblings shows 3
        // in the heading.
        int haveCount = resList.size();

        if (manager instanceof TransManager) {//所在管理器 对应不同的文字
            topText.setText(String.format(context.getString(IdController.getIntstring("get_transition")), haveCount));
        } else if (manager instanceof EffectItemMananger) {
            topText.setText(String.format(context.getString(IdController.getIntstring("get_material")), haveCount));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        // Wraps the caller's listener so the icon bitmaps are recycled after it runs. A null
        // listener still installs the wrapper, and the recycling runs only through this wrapper.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                for (ImageView img : imageViewList) {
                    ImageViewRecycler.recycle(img);//回收图片
                }
                imageViewList.clear();
            }
        });
    }


    /**
     * Callbacks for the two dialog buttons: txt_cancel_agree calls onClickWatchAd and
     * txt_cancel_break calls onClickCancelAd.
     */
    public interface WatchAdinterface {
        void onClickWatchAd();

        void onClickCancelAd();
    }


    public void setWatchAdlister(WatchAdinterface watchAdlister) {
        this.watchAdlister = watchAdlister;
    }
}
