/*
 * Lets the user pick an export resolution from five levels and a quality from low, medium and
 * high. It computes a bitrate and an estimated size, and writes the level, bitrate and frame limit
 * into the VideoProject. The bitrate is minMbps + (level.mbps - minMbps) * bitQualityScale, using
 * the shared fields maxMbps and bitQualityScale. A level button keeps the last chosen quality
 * scale, and a quality button keeps the last chosen level's maximum. onCreate wires every view
 * first and only then runs dipFiltration, which reveals the levels the source can support and
 * simulates clicks to pick defaults.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.text.DecimalFormat;

import mobi.alriro.ffplayerlib.core.DpiLevel;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoQualityDialog extends Dialog {
    private View btn1080p;
    private View btn320p;
    private View btn480p;
    private View btn640p;
    private View btn720p;
    private TextView sizeText;
    private VideoProject videoProject;
    private long time;
    /**
     * Floor of the bitrate range. A quality scale of 0 would give exactly this value.
     */
    private int minMbps = 100000;
    /**
     * Stays 0 until a level is chosen. The first medium click in dipFiltration happens before
     * that, giving (0 - 100000) * 0.63 + 100000 = 37000 until a level click recomputes it.
     */
    private int maxMbps;
    private float nowMbps;
    private TextView txt1080p;
    private TextView txt320p;
    private TextView txt480p;
    private TextView txt640p;
    private TextView txt720p;
    private float bitQualityScale = 1;
    private View highButton;
    private View lowButton;
    private View mediumButton;

    public VideoQualityDialog(Context context, VideoProject videoProject, int themeResId) {
        super(context, themeResId);
        this.videoProject = videoProject;
    }

    /**
     * Greys all five labels, then highlights the chosen one, so exactly one label is yellow.
     */
    private void clickDPI(TextView textView) {
        txt320p.setTextColor(Color.parseColor("#bebebe"));
        txt480p.setTextColor(Color.parseColor("#bebebe"));
        txt640p.setTextColor(Color.parseColor("#bebebe"));
        txt720p.setTextColor(Color.parseColor("#bebebe"));
        txt1080p.setTextColor(Color.parseColor("#bebebe"));
        textView.setTextColor(Color.parseColor("#ffcd00"));
    }

    private void dipFiltration() { // 按视频片段最短边的最大值显示可用的 DPI，再按屏幕宽度选择默认 DPI
        int i, dpi = 0, r = 0, t;
        for (VideoPart part : videoProject.getVideoParts()) {
            t = Math.min(part.getVideoWidth(), part.getVideoHeight());
            // r ends up as the largest short side among all parts. With no parts, r stays 0.
            if (t > r) r = t;
        }
        View all[] = {btn320p, btn480p, btn640p, btn720p, btn1080p};
        View d = null;
        // Index i relies on DpiLevel's first five constants being declared in the same order as
        // all[]. The loop stops at the first level whose minSide exceeds r, so the shown levels
        // form a prefix, and dpi is the index of the highest one shown.
        for (i = 0; i < 5; i++) {
            if (r < DpiLevel.values()[i].minSide) {
                break;
            } else {
                d = all[i];
                d.setVisibility(View.VISIBLE);
                dpi = i;
            }
        }
        // Runs before any level click, so the quality scale is already 0.63 when the default
        // level's click computes the bitrate.
        mediumButton.callOnClick();
        // The default is the highest shown level, except: on screens up to 480 px wide it is 480p
        // when that is shown; on screens wider than 640 px it is 720p when all five are shown; in
        // between it is 480p when 640p or above is shown. Example: a 1080 px screen with all five
        // levels shown defaults to 720p.
        if(DisplayUtil.getScreenWidth(getContext()) <= 480){
            if(dpi >= 1){
                d = btn480p;
            }
        }else if(DisplayUtil.getScreenWidth(getContext()) > 640){
            if(dpi == 4){
                d = btn720p;
            }
        }else {
            if(dpi >= 2){
                d = btn480p;
            }
        }
        if (d != null) {
            d.callOnClick();
        }
    }

    private void setRightMbpsText() {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        decimalFormat.format(nowMbps / 1000000);
        // Example: nowMbps 2,000,000 and time 30,000 give 2 * 30 = 60, shown as "60.00M".
        // Math.round yields a whole number, so the decimals always read .00.
        sizeText.setText(decimalFormat.format(Math.round((nowMbps / 1000000) * time / 1000)) + "M");
        // The rounded bitrate is what setVideoBitrate receives.
        videoProject.setVideoBitrate(Math.round(nowMbps));
    }

    /**
     * Clears all three quality buttons before selecting one, so exactly one stays selected.
     */
    private void setSelectQuality(View button) {
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);
        button.setSelected(true);
    }

    /**
     * Keeps the current quality scale. Example: a level whose mbps is 5,000,000, at scale 0.63,
     * gives (5,000,000 - 100,000) * 0.63 + 100,000 = 3,187,000.
     */
    private void showMbps(DpiLevel level) {
        maxMbps = level.mbps;
        nowMbps = (maxMbps - minMbps) * bitQualityScale;
        nowMbps += minMbps;
        setRightMbpsText();
        videoProject.setDpi(level);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The label fields are looked up after the button listeners are attached, which holds up
        // because no click can arrive before dipFiltration at the end.
        setContentView(IdController.getIntlayout("dialog_video_quality"));
        btn320p = findViewById(IdController.getIntid("btn_320p"));
        btn320p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt320p);
                showMbps(DpiLevel.DPI_320);
            }
        });
        btn480p = findViewById(IdController.getIntid("btn_480p"));
        btn480p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt480p);
                showMbps(DpiLevel.DPI_480);
            }
        });
        btn640p = findViewById(IdController.getIntid("btn_640p"));

        btn640p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt640p);
                showMbps(DpiLevel.DPI_640);
            }
        });
        btn720p = findViewById(IdController.getIntid("btn_720p"));

        btn720p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt720p);
                showMbps(DpiLevel.DPI_720);
            }
        });
        btn1080p = findViewById(IdController.getIntid("btn_1080p"));

        btn1080p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickDPI(txt1080p);
                showMbps(DpiLevel.DPI_1080);
            }
        });

        txt320p = (TextView) findViewById(IdController.getIntid("btn_320p_txt"));
        txt480p = (TextView) findViewById(IdController.getIntid("btn_480p_txt"));
        txt640p = (TextView) findViewById(IdController.getIntid("btn_640p_txt"));
        txt720p = (TextView) findViewById(IdController.getIntid("btn_720p_txt"));
        txt1080p = (TextView) findViewById(IdController.getIntid("btn_1080p_txt"));

        sizeText = (TextView) findViewById(IdController.getIntid("out_size_text"));

        // Read before dipFiltration, because the simulated clicks call setRightMbpsText, which
        // multiplies by time.
        time = videoProject.getDuration();

        txt320p.setTypeface(VideoApplication.DialogFont);
        txt480p.setTypeface(VideoApplication.DialogFont);
        txt640p.setTypeface(VideoApplication.DialogFont);
        txt720p.setTypeface(VideoApplication.DialogFont);
        txt1080p.setTypeface(VideoApplication.DialogFont);
        sizeText.setTypeface(VideoApplication.DialogFont);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                DisplayUtil.dip2px(getContext(), 310),
                DisplayUtil.dip2px(getContext(), 270)
        );
        findViewById(IdController.getIntid("root_layout")).setLayoutParams(layoutParams);
        lowButton = findViewById(IdController.getIntid("btn_low_quality"));
        mediumButton = findViewById(IdController.getIntid("btn_medium_quality"));
        highButton = findViewById(IdController.getIntid("btn_high_quality"));
        // Low uses scale 0.3 and frame limit 4, medium 0.63 and 6, and high 1.0 and 10. High gives
        // exactly the level's mbps.
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitQualityScale = 0.3F;
                nowMbps = (maxMbps - minMbps) * bitQualityScale;
                nowMbps += minMbps;
                setRightMbpsText();
                setSelectQuality(lowButton);
                videoProject.setFrameLimit(4);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitQualityScale = 0.63F;
                nowMbps = (maxMbps - minMbps) * bitQualityScale;
                nowMbps += minMbps;
                setRightMbpsText();
                setSelectQuality(mediumButton);
                videoProject.setFrameLimit(6);
            }
        });
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bitQualityScale = 1F;
                nowMbps = (maxMbps - minMbps) * bitQualityScale;
                nowMbps += minMbps;
                setRightMbpsText();
                setSelectQuality(highButton);
                videoProject.setFrameLimit(10);
            }
        });

        dipFiltration();
    }

    /**
     * Attaches only to the export button. The button exists once onCreate has set the content
     * view, so call this after the dialog has been created, for example after show().
     */
    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(IdController.getIntid("btn_export")).setOnClickListener(listener);
    }

}
