/*
 * Full-screen image viewer whose image, path, name, date, size and list position come from intent
 * extras. Tapping the image fades the top and bottom bars in or out. An RxJava interval, held in
 * the shared disposable, fades them out five seconds after they appear. The buttons share the
 * file, show an info dialog, delete the file after confirmation, or return the path and position
 * with RESULT_OK. Exit and back return RESULT_CANCELED with the launch intent.
 */
package com.pribelio.glitch.start.creator.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.popups.DeleteImageDialog;
import com.pribelio.glitch.start.creator.popups.InfoImageDialog;
import com.pribelio.glitch.start.creator.utils.ControlFile;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class OpenImageActivity extends Activity implements View.OnClickListener {


    private ImageView imgExitOpenFileAct;
    private SubsamplingScaleImageView imgBackground;
    private TextView tvNameImage;
    /**
     * Filled from intent extras in initViews; pathImage is the value used by share, delete and the
     * selection result.
     */
    private String uriImage, nameImage, dateImage, sizeImage, pathImage;
    private LinearLayout lnTop, lnBottom, lnShareImage, lnInfoImage, lnDeleteImage, lnSelectedBottom;
    private ImageView imgSelectedImage;
    private TextView tvSelected;
    /**
     * The current interval subscription; each new timer disposes the old one and onSubscribe
     * stores the new one.
     */
    private Disposable disposable;

    private DeleteImageDialog deleteFileDialog;
    /**
     * Defaults to 0 when the "position" extra is missing, and is returned as "position_result" on
     * selection.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_image);
        initViews();
        initEvent();
    }

    public void initViews() {

        imgBackground = findViewById(R.id.img_background_image);
        imgExitOpenFileAct = findViewById(R.id.img_exit_open_image_act);
        tvNameImage = findViewById(R.id.tv_name_open_image_act);
        tvSelected = findViewById(R.id.tv_selected_image);
        lnTop = findViewById(R.id.ln_image_top);
        lnBottom = findViewById(R.id.ln_image_bottom);
        lnShareImage = findViewById(R.id.ln_share);
        lnInfoImage = findViewById(R.id.ln_property);
        lnDeleteImage = findViewById(R.id.ln_delete);
        lnSelectedBottom = findViewById(R.id.ln_selected_bottom);
        imgSelectedImage = findViewById(R.id.img_selected_iamge);


        // "Uri_image" must be present, because startsWith is called on it directly below.
        uriImage = getIntent().getStringExtra("Uri_image");
        pathImage = getIntent().getStringExtra("path_file");
        nameImage = getIntent().getStringExtra("Name_image");
        dateImage = getIntent().getStringExtra("Date_image");
        sizeImage = getIntent().getStringExtra("Size_image");

        position = getIntent().getIntExtra("position", 0);

        if (uriImage.startsWith("content://")) {
            imgBackground.setImage(ImageSource.uri(Uri.parse(uriImage)));
        } else {
            imgBackground.setImage(ImageSource.uri(uriImage));
        }
        // -1 tells SubsamplingScaleImageView to take rotation from the image's EXIF data.
        imgBackground.setOrientation(-1);

        tvNameImage.setText(nameImage);
        initEvent();
        // The bars start visible and isClickShowHide is true, so this timer fades them out after
        // five seconds unless a tap restarts it.
        timeHideTopBottom(false);

    }


    private void initEvent() {

        imgExitOpenFileAct.setOnClickListener(this);
        imgBackground.setOnClickListener(this);
        lnShareImage.setOnClickListener(this);
        lnInfoImage.setOnClickListener(this);
        lnDeleteImage.setOnClickListener(this);
        imgSelectedImage.setOnClickListener(this);
        tvSelected.setOnClickListener(this);
    }

    /**
     * True means the next image tap shows the bars; false means it hides them.
     */
    private boolean isClickShowHide = true;

    // Applies the given visibility to the top and bottom bars after five seconds
    private void timeHideTopBottom(final boolean isShowHide) {

        try {
            if (disposable != null) {
                disposable.dispose();
            }
            // Emits 0 at once and then one tick per second on the main thread. Only tick 5, about
            // five seconds in, acts, and the interval keeps running until disposed.
            final Observable observable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Only the latest subscription is kept. Each call disposes the previous
                    // interval before starting a new one.
                    disposable = d;

                }

                @Override
                public void onNext(Long aLong) {

                    // The interval is disposed at destroy, not at finish, so animations are
                    // skipped once the activity is finishing or destroyed.
                    if (aLong == 5 && !OpenImageActivity.this.isFinishing() && !OpenImageActivity.this.isDestroyed()) {
                        // hideView with false animates alpha 1 to 0, so this fades both bars out.
                        hideView(lnTop, isShowHide);
                        hideView(lnBottom, isShowHide);
                        isClickShowHide = true;

                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fades the bars in and restarts the timer, so they fade out again five seconds after this
     * tap.
     */
    private void showTopBottom() {
        isClickShowHide = false;
        hideView(lnTop, true);
        hideView(lnBottom, true);
        timeHideTopBottom(false);
    }

    /**
     * Fades out at once and sets the flag so the next tap shows the bars again.
     */
    private void hideTopBottom() {
        hideView(lnTop, false);
        hideView(lnBottom, false);
        isClickShowHide = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_exit_open_image_act:
                // Hands back the unchanged launch intent with RESULT_CANCELED.
                setResult(RESULT_CANCELED, getIntent());
                finish();
                break;

            case R.id.img_background_image:
                if (isClickShowHide) {
                    showTopBottom();
                } else {
                    hideTopBottom();
                }

                break;

            case R.id.ln_share:
                ControlFile.funcShareFile(this, pathImage);
                break;

            case R.id.ln_property:
                InfoImageDialog dialog = new InfoImageDialog(this, nameImage, dateImage, sizeImage);
                dialog.show();
                break;

            case R.id.ln_delete:
                // A new dialog on each tap; the field holds the latest one so its callbacks can
                // dismiss it.
                deleteFileDialog = new DeleteImageDialog(this);

                deleteFileDialog.setOnCLickDeleteDialog(new DeleteImageDialog.onCLickDeleteDialog() {
                    @Override
                    public void onCLickCancel() {
                        if (deleteFileDialog != null) {
                            deleteFileDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCLickDelete() {
                        ControlFile.funcDeleteFile(OpenImageActivity.this, pathImage);
                        if (deleteFileDialog != null) {
                            deleteFileDialog.dismiss();
                        }
                        // finish runs without setResult, so the caller receives Android's default
                        // RESULT_CANCELED.
                        finish();

                    }
                });

                if (deleteFileDialog != null) {
                    deleteFileDialog.show();
                }
                break;

            case R.id.img_selected_iamge:
                imgSelectedImage.setImageResource(R.mipmap.img_videofx_down);
                lnSelectedBottom.setVisibility(View.VISIBLE);
                // Stops the timer so the bars stay as they are while the selection panel is open.
                // disposable was set when initViews started the first timer.
                disposable.dispose();
                break;

            case R.id.tv_selected_image:
                // Reuses the launch intent, adding the path and "position_result" for the caller
                // to read on RESULT_OK.
                Intent intent = getIntent();
                intent.putExtra("path_file", pathImage);
                intent.putExtra("position_result", position);
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }

    private void hideView(View view, boolean isShowHide) {
        float start = 0f;
        if (isShowHide) {
            start = 0f;
        } else {
            start = 1f;
        }
        ObjectAnimator showAnimator = ObjectAnimator.ofFloat(view, "alpha", start, 1f - start);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.play(showAnimator);
        set.start();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Disposing here stops further ticks; onNext also checks isDestroyed for a tick already
        // queued.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
