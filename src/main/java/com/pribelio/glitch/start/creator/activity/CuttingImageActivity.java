/*
 * Lets the user crop an image and hand the result on. The image URI comes as a string under
 * "cutting_photo_key", or later from a gallery chooser, and is loaded into a CropImageView. Ratio
 * buttons inside the added CropLayout switch the crop mode, and the rotate buttons turn the image
 * by 90 degrees either way. On confirm, cropImage crops and saves the bitmap as JPEG to a URI from
 * CropUtils, then passes that URI to ResultActivity. The subscription is kept in mDisposable,
 * which onDestroy disposes, so a save still running then no longer reaches its callbacks.
 */
package com.pribelio.glitch.start.creator.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.generals.CropUtils;
import com.pribelio.glitch.start.creator.widgets.CropLayout;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

public class CuttingImageActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for the image chooser; onClick and onActivityResult use the same value as the
     * literal 1.
     */
    public static final int PICK_IMAGE = 1;
    private CropImageView mCropImageView;
    private View imgBack;
    private View imgConfirm;
    private ImageView imgAddPhoto;
    private ImageView imgRotateLeft;
    private ImageView imgRotateRight;
    private Uri imageUri;
    private CropLayout cropLayout;
    private FrameLayout cutoutContent;
    private Handler handler = new Handler();
    private List<ImgStickerRes> list = new ArrayList();
    /**
     * JPEG, set in the constructor. Both the compression of the saved crop and createSaveUri read
     * it, so the file format and the target URI agree.
     */
    private android.graphics.Bitmap.CompressFormat mCompressFormat;
    private CompositeDisposable mDisposable = new CompositeDisposable();

    public CuttingImageActivity() {
        this.mCompressFormat = Bitmap.CompressFormat.JPEG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_cutting_image);
        this.mCropImageView = (CropImageView) this.findViewById(R.id.cropImageView);
        this.cutoutContent = (FrameLayout) this.findViewById(R.id.cutout_content);
        this.imgBack = this.findViewById(R.id.img_back);
        this.imgConfirm = this.findViewById(R.id.img_confirm);
        this.imgAddPhoto = (ImageView) this.findViewById(R.id.buttonPickImage);
        this.imgRotateLeft = (ImageView) this.findViewById(R.id.buttonRotateLeft);
        this.imgRotateRight = (ImageView) this.findViewById(R.id.buttonRotateRight);
        this.initEvent();
        // With no intent or no extra, imageUri stays null and is passed to load unchanged.
        final Intent intent = this.getIntent();
        if(intent != null) {
            String path = intent.getStringExtra("cutting_photo_key");
            if(path != null) {
                this.imageUri = Uri.parse(path);
            }
        }

        // Both callbacks are empty, so this screen does nothing on either outcome of the load.
        this.mCropImageView.load(this.imageUri).execute(new LoadCallback() {
            public void onSuccess() {
            }

            public void onError(Throwable e) {
            }
        });
        this.imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CuttingImageActivity.this.finish();
            }
        });
        this.imgConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap starts a crop and save and keeps the subscription in mDisposable.
                // Confirm stays disabled until that save fails.
                CuttingImageActivity.this.imgConfirm.setEnabled(false);
                CuttingImageActivity.this.mDisposable.add(CuttingImageActivity.this.cropImage());
            }
        });
        // Runs after the views are bound, because addCrop adds its layout into cutoutContent.
        this.addCrop();
    }

    private void initEvent() {
        this.imgAddPhoto.setOnClickListener(this);
        this.imgRotateLeft.setOnClickListener(this);
        this.imgRotateRight.setOnClickListener(this);
    }

    /**
     * Creates the CropLayout only when the field is null, adds it to cutoutContent and maps ratio
     * button ids to crop modes. The listener switches on the clicked view's id, so any id other
     * than the six listed does nothing.
     */
    private void addCrop() {
        if(this.cropLayout == null) {
            this.cropLayout = new CropLayout(this);

        }

        this.cutoutContent.addView(this.cropLayout);
        this.cropLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.btn_video_size_16b9:
                        if(CuttingImageActivity.this.mCropImageView != null) {
                            CuttingImageActivity.this.mCropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        }
                        break;
                    case R.id.btn_video_size_1b1:
                        if(CuttingImageActivity.this.mCropImageView != null) {
                            CuttingImageActivity.this.mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                        }
                        break;
                    // There is no preset mode for 4:5, so a custom ratio of width 4 to height 5 is
                    // set.
                    case R.id.btn_video_size_4b5:
                        if(CuttingImageActivity.this.mCropImageView != null) {
                            CuttingImageActivity.this.mCropImageView.setCustomRatio(4, 5);
                        }
                        break;
                    case R.id.btn_video_size_9b16:
                        if(CuttingImageActivity.this.mCropImageView != null) {
                            CuttingImageActivity.this.mCropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        }
                        break;
                    // Customize and original size select the same mode, FIT_IMAGE, and unlike the
                    // other cases they do not check mCropImageView for null.
                    case R.id.btn_video_size_customize:
                        CuttingImageActivity.this.mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        break;
                    case R.id.btn_video_size_original_size:
                        CuttingImageActivity.this.mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                }

            }
        });
    }

    private Disposable cropImage() {
        // The crop runs on a new thread and the bitmap is saved to the URI from createSaveUri.
        // Only a successful save, delivered on the main thread, opens ResultActivity and closes
        // this screen. An error is printed and confirm is enabled again, so the screen stays open.
        return this.mCropImageView.crop(this.imageUri).executeAsSingle().flatMap(new Function<Bitmap, SingleSource<Uri>>() {
            public SingleSource<Uri> apply(Bitmap bitmap) throws Exception {
                // Second step of the chain: compresses the cropped bitmap with mCompressFormat
                // into a fresh URI from createSaveUri. The saved Uri becomes the value the
                // subscriber receives.
                return CuttingImageActivity.this.mCropImageView.save(bitmap).compressFormat(CuttingImageActivity.this.mCompressFormat).executeAsSingle(CuttingImageActivity.this.createSaveUri());
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            public void accept(Disposable disposable) throws Exception {
            }
        }).doFinally(new Action() {
            public void run() {
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Uri>() {
            public void accept(Uri uri) {
                Intent intent = new Intent(CuttingImageActivity.this, ResultActivity.class);
                intent.setData(uri);
                // ResultActivity's answer goes straight to the screen that started this one (the
                // picker, request 4097), with the position it gave.
                intent.putExtra("selectPos", CuttingImageActivity.this.getIntent().getIntExtra("selectPos", 0));
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                CuttingImageActivity.this.startActivity(intent);
                // This screen closes right after launching ResultActivity, so going back from
                // there does not return to the crop screen.
                CuttingImageActivity.this.finish();
            }
        }, new Consumer<Throwable>() {
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
                CuttingImageActivity.this.imgConfirm.setEnabled(true);
            }
        });
    }

    /**
     * Builds a new target URI from CropUtils for the current format. It is called once for each
     * save, inside the crop chain.
     */
    public Uri createSaveUri() {
        return CropUtils.createNewUri(this, this.mCompressFormat);
    }

    @Override
    protected void onDestroy() {
        this.mDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Handles only request 1, the chooser started in onClick, and only when data is present. The
     * picked URI replaces imageUri, so a later crop reads the new image.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1 && data != null) {
            this.imageUri = data.getData();
            this.mCropImageView.load(this.imageUri).execute(new LoadCallback() {
                public void onSuccess() {
                }

                public void onError(Throwable e) {
                }
            });
        }

    }

    /**
     * Handles only the three views registered in initEvent; back, confirm and the crop layout have
     * their own listeners. ROTATE_M90D turns the image 90 degrees counter-clockwise and ROTATE_90D
     * turns it 90 degrees clockwise.
     */
    public void onClick(View v) {
        if(v == this.imgAddPhoto) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            // The pick comes back through onActivityResult with request code 1.
            this.startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        } else if(v == this.imgRotateLeft) {
            this.mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
        } else if(v == this.imgRotateRight) {
            this.mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        }

    }
}
