/*
 * Shows one of two asset bitmaps depending on selection and touch, swapping them through showImage
 * whenever either state changes. Paths must be set before loadImage, which frees the previous
 * bitmaps, decodes the new ones and shows the right one. releaseImage detaches and recycles them.
 * When no separate pressed path is given, both states share one bitmap.
 */
package nobo.svideop.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Button image read from assets: the pressed image shows while it is selected, and while a finger
 * is on it when the touch flag is on.
 */
public class SelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;
    private boolean touchFlag = true;
    private boolean touching;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void setTouchFlag(boolean touchFlag) {
        this.touchFlag = touchFlag;
    }

    public void loadImage() {
        releaseImage();
        image = loadAsset(imgPath);
        // Reusing the same object avoids a second decode, and releaseImage relies on this identity
        // to recycle it only once.
        pressedImage = imgPressedPath == null || imgPressedPath.equals(imgPath) ? image : loadAsset(imgPressedPath);
        showImage();
    }

    public void releaseImage() {
        // Detaching first keeps the view from drawing a recycled bitmap.
        setImageBitmap(null);
        if (pressedImage != null && pressedImage != image) {
            pressedImage.recycle();
        }
        if (image != null) {
            image.recycle();
        }
        image = null;
        pressedImage = null;
    }

    private Bitmap loadAsset(String path) {
        // A null path or an unreadable asset gives a null bitmap, which shows as an empty image.
        if (path == null) {
            return null;
        }
        try (InputStream in = getResources().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showImage() {
        // Selection takes priority over touch, and touch only counts while touchFlag is on.
        setImageBitmap(isSelected() || (touchFlag && touching) ? pressedImage : image);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        showImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, up and cancel change the state, so a move keeps the pressed image even after
        // the finger leaves the view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            showImage();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            showImage();
        }
        // The base class still handles the event, so clicks and selection keep working.
        return super.onTouchEvent(event);
    }
}
