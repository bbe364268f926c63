/*
 * Reports whether external storage is mounted and a target folder exists or can be made, using a
 * different test before and after KitKat.
 */
package com.obmedex.proads.filebrowser.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    /**
     * 检查外部存储是否已挂载，并且目标目录可以使用或创建
     * @param rootsDir
     * @param valid
     * @return
     */
    public static boolean isWritableStorage(Context context, String rootsDir, String valid) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // From KitKat on, rootsDir must appear as a substring of one of the app's external
            // files directories, and valid must then exist or be creatable; any exception gives
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    File files[] = context.getExternalFilesDirs("");
                    if (files != null && files.length > 0) {
                        boolean can = false;
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] != null && files[i].getAbsolutePath().contains(rootsDir)) {
                                can = true;
                            }
                        }
                        if (can) {
                            File file = new File(valid);
                            if (file.exists()) {
                                return true;
                            }
                            if (file.mkdirs()) {
                                return true;
                            }
                        }
                    }


                } catch (Exception e) {
                }
            } else {

                // Before KitKat, rootsDir is created if missing without checking the result, and
                // writability is proven by creating and then deleting a test.test file inside
                // valid; both steps must succeed.
                File file = new File(rootsDir);
                if(!file.exists()){
                    file.mkdirs();
                }

                File valFile = new File(valid + File.separator + "test.test");
                try {
                    if (valFile.createNewFile() && valFile.delete()) {
                        return true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }
        // An unmounted state, or any failed check above, ends here with false.
        return false;

    }
}
