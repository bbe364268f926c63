package org.xutils;

import android.app.Application;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Stand-in for xUtils3's entry class x, with the part this app uses: the image binder. Binding
 * hands the load to Glide, which decodes the file off the main thread and sets it on the view.
 */
public final class x {
    private static Application app;
    private static ImageManager imageManager;

    private x() {
    }

    public static synchronized ImageManager image() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    public static class Ext {
        public static void init(Application application) {
            app = application;
        }
    }

    public static class ImageManager {
        /** Shows the image (or a video's frame) at a local path in the view. */
        public void bind(ImageView view, String path) {
            Glide.with(app != null ? app : view.getContext()).load(new File(path)).into(view);
        }
    }
}
