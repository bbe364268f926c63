/*
 * Stores bitmaps as raw I420 frames in a hidden folder on external storage and reads them back.
 * saveBitmapAsYuv copies the pixels, converts them with libyuv from RGB565 to I420, and writes the
 * frame plus a sidecar "<name>.yuvsize" text file holding "w:h". loadYuvFile reads the sidecar
 * first, to size its buffer and report the dimensions, then reads the frame, and deleteYuvFile
 * removes both files. All three build their paths from getTempDir, so the same fileName ties a
 * frame to its sidecar. Any exception is printed and the method returns null.
 */
package mobi.alriro.ffplayerlib.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;

import com.libyuv.util.YuvUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.ByteBuffer;

public class YuvFileUtil {

    public static String getTempDir(){
        String dir = Environment.getExternalStorageDirectory().getPath();
        // The folder is created on first use with a single mkdir, so the parent storage directory
        // must already exist.
        File file = new File(dir + "/.tmpb/");
        if(!file.exists()){
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    public static  String saveBitmapAsYuv(String fileName, Bitmap bitmap){
        try {

            // 对bitmap同步加锁
            synchronized (bitmap) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                // The buffer is sized from the bitmap's own byte count, and the row stride passed
                // below is getRowBytes, so padded rows are handled by the converter; the pixels
                // are read as RGB565 whatever the bitmap's config.
                byte[] data = new byte[bitmap.getByteCount()];
                ByteBuffer dataBuffer = ByteBuffer.wrap(data);
                dataBuffer.position(0);
                bitmap.copyPixelsToBuffer(dataBuffer);

                // I420 holds a full-size Y plane plus quarter-size U and V planes, so 640x480
                // gives 307200 + 2 * 76800 = 460800 bytes.
                byte[] yuv = new byte[Math.round(w * h * 3f / 2)];
                YuvUtil.rgb565ToI420(data, yuv, bitmap.getRowBytes(), w, h);

                String cachePath = getTempDir() + "/" + fileName;
                FileOutputStream fos = new FileOutputStream(cachePath);
                try {
                    fos.write(yuv);
                } finally {
                    fos.close();
                }

                String sizePath = getTempDir() + "/" + fileName + ".yuvsize";
                // The sidecar records the dimensions, e.g. "640:480", because the raw frame alone
                // cannot tell loadYuvFile its width and height.
                String size = w + ":" + h;
                FileOutputStream sfos = new FileOutputStream(sizePath);
                sfos.write(size.getBytes());
                sfos.close();

                dataBuffer.clear();
                return cachePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void deleteYuvFile(String fileName){
        File file = new File(getTempDir() + "/" + fileName);
        if(file.exists()){
            file.delete();
        }
        file = new File(getTempDir() + "/" + fileName + ".yuvsize");
        if(file.exists()){
            file.delete();
        }
    }

    public static byte[] loadYuvFile(String filename, Point retSize){

        int w, h;
        String yuvFilename = getTempDir() + "/" + filename;
        String sizeFilename = getTempDir() + "/" + filename + ".yuvsize";
        try {
            // A missing sidecar makes this throw, which is caught below and turned into a null
            // result.
            FileReader fr = new FileReader(sizeFilename);
            BufferedReader br = new BufferedReader(fr);
            try {
                String[] line = br.readLine().split(":");
                // A first line that does not split into exactly two fields skips the frame read
                // and falls through to null.
                if(line.length == 2){
                    w = Integer.valueOf(line[0]);
                    h = Integer.valueOf(line[1]);
                    // retSize is optional; when given it receives the stored width and height.
                    if(retSize != null){
                        retSize.x = w;
                        retSize.y = h;
                    }
                    // Same size formula as in saveBitmapAsYuv, so the buffer matches what was
                    // written.
                    byte[] yuv = new byte[Math.round(w * h * 3f / 2)];
                    FileInputStream yuvfis = new FileInputStream(yuvFilename);
                    try {
                        yuvfis.read(yuv);
                    } finally {
                        yuvfis.close();
                    }
                    return yuv;
                }
            } finally {
                fr.close();
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
