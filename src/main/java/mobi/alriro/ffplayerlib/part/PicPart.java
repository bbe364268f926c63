/*
 * Holds one still photo that is shown for a set time in a sequence, and turns it into a YUV file
 * that playback reads frame data from. synPicPartState loads the photo from its uri at a size
 * picked by getImageQuality. It trims the photo to multiples of 16, saves it as YUV and records
 * the new file name, size and aspect. getYuvImage then reads that file on first use and keeps the
 * bytes until release drops them. Restoring a memento rebuilds the YUV file from the uri instead
 * of reusing a stored file name.
 */
package mobi.alriro.ffplayerlib.part;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;

import mobi.alriro.ffplayerlib.bitmap.BitmapLoader;
import mobi.alriro.ffplayerlib.bitmap.YuvFileUtil;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PicPart implements ObjectOriginator {
    // 一张照片的时间长度
    private long lengthInTime;
    // 一帧的时间长度
    private double frameWaitTime = 50;
    // 照片的宽高比
    private float scale = 1;
    // 照片的路径,可以转为Uri(可以是文件名)
    private Uri uri;
    // 照片转成yuv数据后保存的文件名
    private String bmpName;

    // 照片的旋转角度
    private int rotate = 0;
    /**
     * Pixel size of the YUV image, set when synPicPartState writes the file or when getYuvImage
     * reads it.
     */
    private int imageWidth;
    private int imageHeight;

    private boolean mirror;// 镜像
    private boolean flip;// 上下翻转

    /**
     * Cached YUV bytes. They are null until getYuvImage loads them, and null again after release,
     * so the next call reads the file anew.
     */
    private byte[] yuvImage;

    public PicPart(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    // 根据屏幕的尺寸来选择照片的加载尺寸
    public static int getImageQuality() {
        // Screens 960 wide or less get 720. For wider screens the branches below end with 800; a
        // 1080-wide screen, for example, yields 800.
        int quality = 720;

        if (DisplayUtil.getScreenWidth(AppContextHolder.context) > 960) {
            if (DisplayUtil.getScreenWidth(AppContextHolder.context) <= 720) {
                quality = 640;
            } else if (DisplayUtil.getScreenWidth(AppContextHolder.context) <= 640) {
                quality = 540;
            } else if (DisplayUtil.getScreenWidth(AppContextHolder.context) <= 540) {
                quality = 480;
            } else if (DisplayUtil.getScreenWidth(AppContextHolder.context) <= 540) {
                quality = 320;
            } else {
                quality = 800;
            }
        }
        return quality;
    }

    // 克隆自己
    @Override

    public PicPart clone() {
        // The copy shares bmpName and scale, so it points at the same YUV file. Cached bytes and
        // image size are not copied; the copy fills them on its first getYuvImage call.
        PicPart part = new PicPart(lengthInTime);
        part.setUri(uri);
        part.setBmpName(bmpName, scale);
        part.setMirror(mirror);
        part.setFlip(flip);
        part.setRotate(rotate);
        return part;
    }

    @Override
    public PicPartMemento createMemento() {
        PicPartMemento memento = new PicPartMemento();
        memento.setBmpName(bmpName);
        memento.setLengthInTime(lengthInTime);
        memento.setFrameWaitTime(frameWaitTime);
        memento.setScale(scale);
        memento.setRotate(rotate);

        memento.setMirror(mirror);
        memento.setFlip(flip);

        // The uri is stored as text, and only when one is set. restoreFromMemento parses it back.
        if (uri != null) {
            memento.setUri(uri.toString());
        }
        return memento;
    }

    public String getBmpName() {
        return bmpName;
    }

    public int getFrameLength() {
        // Display time divided by per-frame time, rounded: 3000 ms at the default 50 ms gives 60
        // frames.
        return (int) Math.round(lengthInTime / frameWaitTime);
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public long getLengthInTime() {
        return lengthInTime;
    }

    @Override
    public long getOriginatorMark() {
        // Every photo part reports the same mark of 0. Video parts use their creation time
        // instead.
        return 0;
    }

    public float getPicScale() {
        return scale;
    }

    public int getRotate() {
        return rotate;
    }

    public Uri getUri() {
        return uri;
    }

    public byte[] getYuvImage() {
        // Loads the file on first use while holding the object's lock. loadYuvFile fills the Point
        // with the stored width and height, which become the image size.
        synchronized (this) {
            if (yuvImage == null) {
                Point p = new Point();
                yuvImage = YuvFileUtil.loadYuvFile(bmpName, p);
                imageWidth = p.x;
                imageHeight = p.y;
            }
            return yuvImage;
        }

    }

    public boolean isFlip() {
        return flip;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void release() {
        // Drops only the in-memory bytes. The YUV file stays on disk for the next getYuvImage
        // call.
        yuvImage = null;
        Log.i("MyData", "  yuvImage release");
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof PicPartMemento) {
            PicPartMemento objectMemento = (PicPartMemento) memento;
            // Only length, rotation, mirror, flip and uri are taken from the memento.
            // synPicPartState then reloads the photo and writes a fresh YUV file, which sets
            // bmpName, scale and image size.
            setLengthInTime(objectMemento.getLengthInTime());

            setRotate(objectMemento.getRotate());

            setMirror(objectMemento.isMirror());
            setFlip(objectMemento.isFlip());

            String uriStr = objectMemento.getUri();
            if (uriStr != null) {
                uri = Uri.parse(uriStr);
            }
            synPicPartState();
        }

    }

    // 设置转换后的文件名和照片的宽高比
    public void setBmpName(String bmpPath, float scale) {
        this.bmpName = bmpPath;

        this.scale = scale;

    }

    public void setFlip(boolean flip) {
        this.flip = flip;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    // Pic的时间长度
    public void setLengthInTime(long lengthInTime) {
        this.lengthInTime = lengthInTime;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setRotate(int rotate) {
        // Wraps by a single turn: 450 becomes 90 and -90 becomes 270. A value outside -360..719
        // stays outside 0..359.
        if (rotate >= 360) {
            rotate = rotate - 360;
        }
        if (rotate < 0) {
            rotate = rotate + 360;
        }

        this.rotate = rotate;
    }
    // 照片的路径,可以转为Uri(可以是文件名)
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setYuvImage(byte[] yuvImage) {
        this.yuvImage = yuvImage;
    }

    //根据照片路径,将照片转换成yuv数据并保存
    public void synPicPartState() {
        synchronized (this) {
            // The old YUV file is deleted only once the photo has been loaded again.
            int quality = getImageQuality();
            PicPart picPart = this;
            Uri uri = picPart.getUri();
            setUri(uri);
            // 以uri的形式加载照片
            Bitmap bmp = BitmapLoader.loadBitmap(AppContextHolder.context, uri,
                    quality);
            // A null or empty bitmap skips the whole rebuild, so the old YUV file, name and size
            // stay in place.
            if (bmp != null && bmp.getWidth() > 0
                    && bmp.getHeight() > 0) {

                int bWidth = bmp.getWidth();

                int bHeight = bmp.getHeight();
                //让长和宽是16的倍数,因为yuv的间隔问题,如果不是16的倍数,可能会出现灰色区域
                if (bWidth % 16 > 0) {
                    // Rounds down to a multiple of 16 by dividing, subtracting one and rounding.
                    // Width 1000 gives round(61.5)=62, so 992; width 1023 gives round(62.94)=63,
                    // so 1008.
                    bWidth = Math.round(((float) bWidth / 16) - 1) * 16;
                }
                if (bHeight % 16 > 0) {
                    bHeight = Math.round(((float) bHeight / 16) - 1)
                            * 16;
                }
                // Small sides can round to 0. Width 20 gives round(0.25)=0, so a side under 24
                // that is not a multiple of 16 skips saving.
                if (bHeight > 0 && bWidth > 0) {
                    // 将照片绘制到新尺寸的图片上再保存
                    Bitmap bitmap = Bitmap.createBitmap(bWidth,
                            bHeight, Bitmap.Config.RGB_565);
                    Canvas canvas = new Canvas(bitmap);
                    // Drawing at 0,0 onto the smaller bitmap crops the right and bottom edges
                    // rather than scaling the photo.
                    canvas.drawBitmap(bmp, 0, 0, null);
                    if (!bmp.isRecycled())
                        bmp.recycle();
                    // The name is the uri text from its last slash to the end, slash included,
                    // plus an underscore and the hex hash of the whole uri text. A uri text of one
                    // character or less uses the new bitmap's hash code instead.
                    String fpath = uri.toString();
                    if (fpath == null || fpath.length() <= 1) {
                        fpath = String.valueOf(bitmap.hashCode());
                    } else {
                        int s = fpath.lastIndexOf("/");
                        if (s < 0) {
                            s = 0;
                        }
                        fpath = fpath.substring(s,
                                fpath.length()) + "_" + Integer.toHexString(fpath.hashCode());
                    }
                    // The previous YUV file is deleted just before the new one is written under
                    // its new name.
                    YuvFileUtil.deleteYuvFile(bmpName);
                    YuvFileUtil.saveBitmapAsYuv(fpath,bitmap);
                    setImageWidth(bitmap.getWidth());
                    setImageHeight(bitmap.getHeight());
                    // Aspect is width over height of the saved image; 992x560 gives about 1.77.
                    setBmpName(fpath, bitmap.getWidth() / (float)bitmap.getHeight());
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // Clears the cached bytes so the next getYuvImage reads the file just written.
                    release();
                }

                // Covers the case where a trimmed side reached 0 and bmp was not recycled above.
                if (!bmp.isRecycled())
                    bmp.recycle();
            }
        }
    }
}
