/*
 * Copies a file or a directory tree out of the APK assets to a destination path on a background
 * thread and reports the result on the main thread. copyAssetsToSD starts the thread and
 * copyAssetsToDst recurses through the assets. The shared isSuccess and errorStr fields carry the
 * outcome, and the main-looper handler turns it into a call on the registered FileOperateCallback.
 */
package com.pribelio.glitch.start.creator.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
    /**
     * The Context given on the first getInstance call is kept for every later copy.
     */
    private Context context;

    private static FileUtils instance;

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread did the copy;
     * with no callback set, the result is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                if (msg.what == SUCCESS) {
                    callback.onSuccess();
                }

                if (msg.what == FAILED) {
                    callback.onFailed(msg.obj.toString());
                }
            }
        }
    };

    private FileOperateCallback callback;

    private volatile boolean isSuccess;
    private String errorStr;

    private FileUtils(Context context) {
        this.context = context;
    }

    /**
     * An asset path whose list is non-empty is treated as a directory and copied child by child;
     * otherwise it is opened as a single file.
     */
    private void copyAssetsToDst(Context context, String srcPath, String dstPath) {
        try {
            String fileNames[] = context.getAssets().list(srcPath);

            if (fileNames.length > 0) {
                File file = new File(dstPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String fileName : fileNames) {
                    // An empty srcPath means the assets root, so children are named without a
                    // leading separator.
                    if (!srcPath.equals("")) {
                        copyAssetsToDst(context, srcPath + File.separator + fileName, dstPath + File.separator + fileName);

                    } else {
                        copyAssetsToDst(context, fileName, dstPath + File.separator + fileName);

                    }
                    // Each recursive call sets isSuccess, so the loop stops at the first child
                    // that failed and leaves that child's error in errorStr.
                    if (!isSuccess) {
                        return;
                    }
                }
            } else {
                //如果是文件,则直接复制,边读边写

                File file = new File(dstPath);

                //创建输出流
                InputStream inputStream = context.getAssets().open(srcPath);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);

                    //缓冲字节
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1; a 2500-byte asset is written as
                    // 1024, 1024 and 452 bytes.
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }

                    out.flush();
                } finally {
                    //关闭输入输出流
                    try {
                        // The nested finally closes the output stream even if closing the input
                        // throws.
                        inputStream.close();
                    } finally {
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            }

            isSuccess = true;

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing asset or an unwritable destination, is recorded
            // instead of thrown, and the handler passes it to onFailed.
            errorStr = e.getMessage();
            isSuccess = false;
        }

    }

    public static FileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new FileUtils(context);
        }
        return instance;
    }

    public FileUtils copyAssetsToSD(final String srcPath, final String sdPath) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking the instance makes concurrent copies run one after another, so one copy
                // cannot overwrite the shared result fields of another before its message is
                // built.
                synchronized (FileUtils.this) {
                    copyAssetsToDst(context, srcPath, sdPath);

                    Message message;

                    if (isSuccess) {
                        message = handler.obtainMessage(SUCCESS);
                    } else {
                        message = handler.obtainMessage(FAILED, errorStr);
                    }

                    message.sendToTarget();
                }

            }
        }).start();
        // Returning this allows chaining setFileOperateCallback; when the caller is on the main
        // thread, a callback set in the same call chain is in place before the handler processes
        // the result.
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback fileOperateCallback) {
        this.callback = fileOperateCallback;
    }

    private static final int SUCCESS = 1;

    private static final int FAILED = 0;

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String error);

    }
}
