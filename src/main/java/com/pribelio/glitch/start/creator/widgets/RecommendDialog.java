/*
 * Builds a dialog that recommends another app. The open button launches a fixed package and
 * activity through AppLauncher and then dismisses the dialog. The cancel button only dismisses it.
 * All views, fonts, colours and images are set up in onCreate once the layout is inflated.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import app.lib.tools.launch.AppLauncher;

public class RecommendDialog extends Dialog {

    public RecommendDialog(Context context) {
        // The dialog style is resolved by name through IdController, as are all the layout, id,
        // drawable and string resources below.
        super(context, IdController.getIntstyle("dialog"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(IdController.getIntlayout("dialog_recommend"));

        int openid = IdController.getIntid("btn_open");
        Button BtnAutoDelete = (Button) findViewById(openid);
        int cancelid=IdController.getIntid("btn_cancel");
        Button BtnCancel = (Button) findViewById(cancelid);
        // setBackground exists only from API 16. Older versions use the deprecated
        // setBackgroundDrawable. A null background removes the button chrome, so cancel appears as
        // plain grey text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BtnCancel.setBackground(null);
        } else {
            BtnCancel.setBackgroundDrawable(null);
        }
        int id=IdController.getIntid("text");
        TextView textView = (TextView) findViewById(id);


        ((Button) findViewById(openid)).setTypeface(VideoApplication.DialogFont);
        ((Button) findViewById(cancelid)).setTypeface(VideoApplication.DialogFont);
        ((TextView) findViewById(id)).setTypeface(VideoApplication.DialogFont);
        findViewById(openid);


        View root_layoutid = findViewById(IdController.getIntid("root_layout"));
        root_layoutid.setBackgroundColor(Color.parseColor("#60DEE9"));
        ((ImageView) findViewById(IdController.getIntid("logo_1"))).setImageResource(IdController.getIntmipmap("img_video_effect"));
        ((ImageView) findViewById(IdController.getIntid("logo_2"))).setImageResource(IdController.getIntmipmap("img_google_icon"));
        // The open button gets an image background, while cancel stays background-free and grey.
        BtnAutoDelete.setBackgroundResource(IdController.getIntdrawable("btn_mycollage_google_play"));
        BtnCancel.setTextColor(Color.parseColor("#C4C4C4"));
        textView.setText(IdController.getIntstring("recommend_mago"));
        BtnAutoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target app is given as package and activity strings. The dialog closes after
                // the launch call whatever its result.
                AppLauncher.launch(getContext(), "nobo.svideop.magovideo", "nobo.svideop.magovideo.activity.HomeActivity");
                dismiss();
            }
        });

        BtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
