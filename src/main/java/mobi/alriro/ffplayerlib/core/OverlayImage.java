/*
 * Holds one overlay bitmap with its width-to-height ratio, plus fixed size ratios for width,
 * height and offset.
 */
package mobi.alriro.ffplayerlib.core;

import android.content.res.Resources;
import android.graphics.Bitmap;

import lib.image.bitmap.util.ImageViewRecycler;

public class OverlayImage {
	private Bitmap bitmap;
	private float widthRatio=1/9.0F;
	private float heightRatio=1/24.0F;
	private float offsetRatio=0.3f/16.0f;
	private float aspectRatio=1;

	public float getWidthRatio() {
		return widthRatio;
	}

	public float getHeightRatio() {
		return heightRatio;
	}

	public float getOffsetRatio(){
		return offsetRatio;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getAspectRatio(){
		return aspectRatio;
	}

	/**
	 * Any earlier bitmap is recycled before loading; a 200×100 image gives an aspect ratio of 2.0.
	 */
	public void loadBitmap(Resources resources, String path) {
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		bitmap= ImageViewRecycler.loadBitmap(resources, path);
		aspectRatio=bitmap.getWidth()/(float)bitmap.getHeight();
	}

	/**
	 * Calling it again, or before any load, does nothing beyond setting bitmap to null.
	 */
	public void recycle() {
		if(bitmap != null && !bitmap.isRecycled()){
			bitmap.recycle();
		}
		bitmap = null;
	}
}
