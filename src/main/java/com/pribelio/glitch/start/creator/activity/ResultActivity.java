/*
 * Shows the image at the intent's data Uri. It is decoded on a single background thread by
 * LoadScaledImageTask, with a size limit taken from the display. The Done button returns that Uri
 * as a string with the caller's "selectPos" under result code 4097. The executor is shut down in
 * onDestroy.
 */
package com.pribelio.glitch.start.creator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.crops.LoadScaledImageTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResultActivity extends Activity implements View.OnClickListener {


    private ImageView imgDoneSelected;
    private ImageView mImageView;
    private ExecutorService mExecutor;
    private Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_crop);
        initViews();
        initEvent();
    }

    private void initViews() {

        mImageView = findViewById(R.id.result_image);
        imgDoneSelected = findViewById(R.id.buttonDone);

        mExecutor = Executors.newSingleThreadExecutor();

        Uri uri = getIntent().getData();
        this.uri = uri;
        // The image view is passed into the task, which loads the image off the UI thread.
        mExecutor.submit(new LoadScaledImageTask(this, uri, mImageView, calcImageSize()));

    }

    private void initEvent() {
        imgDoneSelected.setOnClickListener(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Longest display side, capped at 2048. For example, 1080x2340 gives 2048 and 720x1280 gives
     * 1280.
     */
    private int calcImageSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return Math.min(Math.max(metrics.widthPixels, metrics.heightPixels), 2048);
    }

    public void selectedImage() {
        Intent resultIntent = new Intent();
        // Requires the launch intent to carry a data Uri, since toString is called on it directly.
        resultIntent.putExtra("cutting_photo_key", uri.toString());
        resultIntent.putExtra("selectPos", getIntent().getIntExtra("selectPos", 0));
        // 4097 is a custom result code, so the caller must match this value rather than RESULT_OK.
        setResult(4097, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == imgDoneSelected){
            selectedImage();
        }
    }

    @Override
    protected void onDestroy() {
        // shutdown refuses new tasks but lets an already submitted load run to the end.
        mExecutor.shutdown();
        super.onDestroy();
    }
}
