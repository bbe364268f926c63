/*
 * Plays one video whose path and display name arrive as intent extras, using the giraffeplayer2
 * VideoView, then returns to the caller with the launching intent as result data. The exit button
 * and Back return RESULT_CANCELED. The select button, shown only when the CONSTANTS_EXPORT_VIDEO
 * extra is absent, returns RESULT_OK, so the caller gets its own extras, such as position, back.
 */
package com.pribelio.glitch.start.creator.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.R;

import tcking.github.com.giraffeplayer2.VideoView;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {
    private String uri,  nameVideo, isExportVideo;
    private ImageView imgExitScreen;
    private VideoView videoView;
    private int position;
    private TextView tvNameVideo;
    private ImageView imgSelectedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_video);
        initViews();
        initEvent();
    }

    public void initViews() {
        uri = getIntent().getStringExtra("CONSTANTS_URI");
        nameVideo = getIntent().getStringExtra("CONSTANTS_NAME_VIDEO");
        isExportVideo = getIntent().getStringExtra("CONSTANTS_EXPORT_VIDEO");
        // Defaults to 0 when absent; it is not read again here but travels back to the caller
        // inside the intent passed to setResult.
        position = getIntent().getIntExtra("position", 0);
        imgExitScreen = findViewById(R.id.img_exit_open_image_act);
        videoView = findViewById(R.id.video_view);
        tvNameVideo = findViewById(R.id.tv_name_open_video_act);
        imgSelectedVideo = findViewById(R.id.img_selected_video);
        startPlayingVideo(uri);
        // Any non-null export extra, even an empty string, hides the select button, leaving only
        // the exit button and Back.
        if (isExportVideo != null) {
            imgSelectedVideo.setVisibility(View.GONE);
        } else {
            imgSelectedVideo.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Sets the name label and the video path, then starts playback as soon as the views are set
     * up.
     */
    private void startPlayingVideo(String uri) {
        tvNameVideo.setText(nameVideo);
        videoView.setVideoPath(uri);
        videoView.getPlayer().setDisplayModel(0);
        if (videoView != null) {
            videoView.getPlayer().start();
        }
    }

    public void initEvent() {
        imgExitScreen.setOnClickListener(this);
        imgSelectedVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imgExitScreen) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        } else if (view == imgSelectedVideo) {
            // Swaps the icon to img_videofx_down just before finishing with RESULT_OK.
            imgSelectedVideo.setImageResource(R.mipmap.img_videofx_down);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
}
