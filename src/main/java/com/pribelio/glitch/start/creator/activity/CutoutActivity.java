/*
 * Turns an image into a DIY sticker. The image arrives either as a shared image stream or as a
 * "uri" string extra, and is loaded into a CropImageView. Two tabs swap the panel under the image:
 * a ratio panel that sets the crop mode, and a shape panel that picks an outline; only one sits in
 * cutoutContent at a time. The cutout button crops off the main thread, masks the crop to the
 * shape, and saves it as a PNG in the DIY sticker folder. It then returns the new sticker to the
 * caller through StickerSwap.resList, with result code DIY_STICKER_RESULT.
 */
package com.pribelio.glitch.start.creator.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.DiyStickerAssetsManager;
import com.pribelio.glitch.start.creator.type.StickerTypeEnum;
import com.pribelio.glitch.start.creator.utils.StickerSwap;
import com.pribelio.glitch.start.creator.widgets.CropLayout;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import androidx.core.graphics.PathParser;
import androidx.fragment.app.FragmentActivity;

import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;

import nobo.svideop.cutoutlayout.shape.ShapeManager;
import nobo.svideop.cutoutlayout.widget.CutoutShapeLayout;
import nobo.svideop.cutoutlayout.widget.adapter.ShapeAdapter;
import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;

import org.xmlpull.v1.XmlPullParser;

public class CutoutActivity extends FragmentActivity {
    private FrameLayout cutoutContent;
    private FrameLayout btnCrop;
    private FrameLayout btnShape;
    /**
     * Passed to setResult as the result code, not used as a request code.
     */
    public static final int DIY_STICKER_RESULT=0x1001;
    /**
     * Set by createSaveUri on each save.
     */
    private String directory;
    private Uri imageUri;
    private CropImageView mCropImageView;
    private Handler handler=new Handler();
    /**
     * Stickers made on this screen, copied to StickerSwap.resList on return.
     */
    private List<ImgStickerRes> list = new ArrayList<ImgStickerRes>();
    private CutoutShapeLayout shapeLayout;
    private CropLayout cropLayout;
    /** The shape whose outline cuts the sticker, while the shape panel is open. */
    private WBImageRes shape;
    /**
     * PNG keeps the transparency around the shape; createSaveUri names the file to match.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
    /**
     * Holds the running cutout; onDestroy disposes it, so a late result is no longer delivered
     * after the screen is gone.
     */
    private CompositeDisposable mDisposable = new CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        // Arabic layouts get a mirrored back icon.
        if(SysConfig.isArabic){
            setScaleBack();
        }
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share counts only with an image MIME type, and its stream extra is the image URI; a
        // share of another type leaves imageUri null. Any other launch reads a "uri" string extra
        // instead.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if(imageUri==null){
                    finish();
                }
            }
        }else {
            if (intent != null) {
                final String path = intent.getStringExtra("uri");
                if (path != null) {
                    imageUri = Uri.parse(path);
                }
            }
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        mDisposable.dispose();
        super.onDestroy();
    }

    private void initView() {
        cutoutContent=(FrameLayout) findViewById(R.id.cutout_content);
        mCropImageView=(CropImageView) findViewById(R.id.cropImageView);

        FrameLayout btnBack=(FrameLayout) findViewById(R.id.btn_cutoutback);
        FrameLayout btnCutout=(FrameLayout) findViewById(R.id.btn_cutout);
        btnCrop=(FrameLayout) findViewById(R.id.btn_crop);
        btnShape=(FrameLayout) findViewById(R.id.btn_shape);

        // The crop tab starts selected, to match the addCrop call below.
        btnCrop.setSelected(true);
        btnCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCrop();
                btnShape.setSelected(false);
                btnCrop.setSelected(true);

            }
        });

        btnShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCutoutShape();
                btnShape.setSelected(true);
                btnCrop.setSelected(false);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCutout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisposable.add(cropImage());
            }
        });
        // The ratio panel is shown first, then the image is loaded into the crop view.
        addCrop();
        iniCropImage();

    }



    /**
     * Crops on a new thread, cuts it to the chosen shape, then saves the bitmap in mCompressFormat
     * to a new file of the DIY sticker folder. The result is delivered on the main thread. Success
     * hands the new sticker back, and errors are only printed.
     */
    private Disposable cropImage() {
        // Both the crop and the save run on the thread from subscribeOn. createSaveUri is reached
        // only after the crop succeeds, so a failed crop never calls it.
        return mCropImageView.crop(imageUri)
                .executeAsSingle()
                .flatMap(new Function<Bitmap, SingleSource<Uri>>() {
                    @Override
                    public SingleSource<Uri> apply(Bitmap bitmap) throws Exception {
                        return mCropImageView.save(applyShape(bitmap))
                                .compressFormat(mCompressFormat)
                                .executeAsSingle(createSaveUri());
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Uri>() {
                    @Override
                    public void accept(Uri uri) {
                        // The new file, as the DIY sticker list reads it.
                        list.add((ImgStickerRes) new DiyStickerAssetsManager(CutoutActivity.this, StickerTypeEnum.DIY)
                                .getRes(uri.getLastPathSegment()));
                        // Leaves the screen once the first sticker is saved.
                        openActivity();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Reuses a ratio panel built earlier, if there is one.
     */
    private void addCrop() {
        if(cropLayout==null){
            cropLayout=new CropLayout(this);
        }
        // Removing the shape panel also clears the shape, so a cutout taken from this tab keeps
        // the whole crop.
        delCutoutShape();
        cutoutContent.removeAllViews();
        cutoutContent.addView(cropLayout);
        // The listener receives the tapped view and switches on its id; an id outside these cases
        // does nothing.
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    // Customize and original size both use FIT_IMAGE.
                    case R.id.btn_video_size_customize:
                        mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        break;
                    case R.id.btn_video_size_original_size:
                        mCropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                        break;
                    case R.id.btn_video_size_1b1:
                        if (mCropImageView != null) {
                            mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                        }
                        break;
                    case R.id.btn_video_size_4b5:
                        if (mCropImageView != null) {
                            // 4:5 has no preset mode here, so it is set as a custom ratio.
                            mCropImageView.setCustomRatio(4, 5);
                        }
                        break;
                    case R.id.btn_video_size_9b16:
                        if (mCropImageView != null) {
                            mCropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                        }
                        break;
                    case R.id.btn_video_size_16b9:
                        if (mCropImageView != null) {
                            mCropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The shape panel is built only when none exists, so tapping the shape tab again keeps the
     * current one. Its first shape starts selected.
     */
    private void addCutoutShape() {
        if(shapeLayout==null){
            // Removing the ratio panel also reloads the image into the crop view.
            delCrop();
            shapeLayout=new CutoutShapeLayout(this);
            cutoutContent.removeAllViews();
            cutoutContent.addView(shapeLayout);
            // The first shape is the default until a tap in the list replaces it.
            shape = (WBImageRes) ShapeManager.getInstance(this).getRes(0);
            shapeLayout.setShapeListener(new ShapeAdapter.myInterf() {
                @Override
                public void onItemClick(View view, int postion, WBRes resitem) {
                    shape = (WBImageRes) resitem;
                }
            });
        }
    }

    private void delCrop(){
        if(cropLayout!=null){
            cutoutContent.removeView(cropLayout);
            iniCropImage();
        }
        // Cleared even when it was already null, so the next addCrop builds a new panel.
        cropLayout=null;
    }

    private void delCutoutShape(){
        if(shapeLayout!=null){
            cutoutContent.removeView(shapeLayout);
        }
        shapeLayout=null;
        // With no shape, applyShape returns the crop unchanged.
        shape=null;
    }

    /**
     * A new file in the app's DIY sticker folder, which DiyStickerAssetsManager lists; the time
     * after the '_' of its name is the sticker's add time.
     */
    public Uri createSaveUri() {
        // The folder path is rebuilt and created on each save; mkdirs leaves an existing folder as
        // it is.
        directory = Environment.getExternalStorageDirectory().getPath() + "/" + AppContextHolder.appName + "/diySticker";
        new File(directory).mkdirs();
        // The millisecond time keeps names apart, so time 123456 gives diy_123456.png.
        return Uri.fromFile(new File(directory, "diy_" + System.currentTimeMillis() + ".png"));
    }

    /**
     * Keeps the part of the crop inside the chosen shape: the outline in the shape's path file
     * (assets, a vector path in its viewport) is stretched over the crop, the rest turns
     * transparent. Without a shape the crop stays whole.
     */
    private Bitmap applyShape(Bitmap bitmap) throws Exception {
        if (shape == null) {
            return bitmap;
        }
        // Vector drawable attributes sit in the Android namespace, so they are read with it.
        String ns = "http://schemas.android.com/apk/res/android";
        Path outline = new Path();
        // These stay 1 if the file has no vector tag, and path coordinates are then scaled by the
        // bitmap size itself.
        float width = 1, height = 1;
        XmlPullParser parser = Xml.newPullParser();
        try (InputStream in = getAssets().open(shape.getImageFileName())) {
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "vector".equals(parser.getName())) {
                    width = Float.parseFloat(parser.getAttributeValue(ns, "viewportWidth"));
                    height = Float.parseFloat(parser.getAttributeValue(ns, "viewportHeight"));
                } else if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
                    // Every path element is added to one outline, so all of a shape's paths mask
                    // together.
                    outline.addPath(PathParser.createPathFromPathData(parser.getAttributeValue(ns, "pathData")));
                }
            }
        }
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the shape stretches to the crop's aspect: a 24 by 24
        // viewport on a 480 by 360 crop scales x by 20 and y by 15.
        matrix.setScale(bitmap.getWidth() / width, bitmap.getHeight() / height);
        outline.transform(matrix);
        // The new bitmap starts fully transparent.
        Bitmap masked = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Draws the shape as opaque pixels; only the paint's alpha matters for the mask.
        canvas.drawPath(outline, paint);
        // SRC_IN keeps the crop only where the outline was drawn, weighted by its alpha. Pixels
        // outside the shape stay transparent, and the anti-aliased edge fades.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return masked;
    }

    /* Mirrors the back icon horizontally. */
    private void setScaleBack(){
        ImageView backImage=(ImageView) findViewById(R.id.cutout_back);
        Bitmap b= BitmapFactory.decodeResource(getResources(),IdController.getIntmipmap("img_back"));
        Bitmap resizeImage = Bitmap.createBitmap(b.getWidth(), b.getHeight(), b.getConfig());
        Canvas canvas = new Canvas(resizeImage);
        /*抗锯齿*/
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Matrix matrix = new Matrix();
        // Flip, then shift: x becomes width minus x, so on a 48-pixel-wide icon a pixel at 10
        // lands at 38.
        matrix.setScale(-1,1);
        matrix.postTranslate(b.getWidth(), 0);
        canvas.drawBitmap(b, matrix, paint);
        backImage.setImageBitmap(resizeImage);
    }

    public void iniCropImage() {
        // Both load outcomes are ignored; this runs at start and each time the ratio panel is
        // removed.
        mCropImageView.load(imageUri)
                .execute(new LoadCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public void openActivity() {
        Intent intent = new Intent();
        // The caller reads the stickers from this static copy of list, since the result intent
        // carries no extras.
        StickerSwap.resList = new ArrayList(list);
        setResult(DIY_STICKER_RESULT, intent);
        finish();
    }
}
