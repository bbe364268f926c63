/*
 * Draws one shared asset bitmap as a border by cutting a rectangle out of the canvas before
 * painting it. The static bitmap array is filled only when addCreateObjectRecord reports a first
 * instance, and onRelease recycles and clears it only when delCreateObjectRecord reports the last
 * one. onDraw rebuilds the cut-out rectangle, excludes it from the clip and draws the bitmap at
 * the origin, so only the area outside the rectangle is painted.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PolaroidTwoFramePart extends AbsTouchAnimPart {
	private final Path path;
	private final int w;
	private final int h;
	private int padding = 0;
	private final float[] rids;
	private static String[] paths = {"frame/pailide/img_frame_3.webp",};
	private static Bitmap[] bmps = new Bitmap[1];

	public PolaroidTwoFramePart(Context context, long startTime) {
		super(context, startTime);
		// The bitmaps are static and shared, so they are loaded only when this call reports that
		// no other instance holds them.
		if (addCreateObjectRecord(PolaroidTwoFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
		path = new Path();
		// Width and height are captured once here, so a later change to canvasWidth or
		// canvasHeight does not reach these fields.
		w = (int) canvasWidth;
		h = (int) canvasHeight;
		padding = DisplayUtil.dip2px(context, 30);
		// All eight corner radii are zero, so the "round" rectangle in onDraw has square corners.
		rids = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
	}

	public float getFHeightFromRelative(float height) {
		// Maps a value measured against a 1080 base onto the canvas, for example 540 on a 720-high
		// canvas gives 360.
		return (height / 1080) * canvasHeight;
	}

	public float getFWidthFromRelative(float width) {
		return (width / 1080) * canvasWidth;
	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PolaroidTwoFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}

	private boolean isFirst = true;

	@Override
	public void onTouch(float moveX, float moveY, long moveTime) {

	}

	@Override
	public void onDraw(Canvas canvas, long time) {
		super.onDraw(canvas, time);
		if(bmps==null){
			return;
		}
		path.reset();
		// The left inset is twice the padding and the other sides use one padding; if dip2px
		// returned 60, the hole would be (120, 60, canvasWidth - 60, canvasHeight - 60).
		path.addRoundRect(new RectF(padding * 2, padding, canvasWidth - padding, canvasHeight - padding), rids, Path.Direction.CW);
		canvas.save();
		// DIFFERENCE keeps everything outside the path, so the bitmap shows only around the
		// rectangle; restore undoes the clip for later drawing.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawBitmap(bmps[0], 0, 0, null);
		canvas.restore();
	}

	@Override
	public int hashCode() {
		// Every instance returns the same constant, so all instances of this class hash alike.
		return 599394932;
	}
}
