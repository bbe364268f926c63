/*
 * Paints a picture frame whose opening has rounded corners. The asset bitmap sits in a static slot
 * shared across instances; it is loaded when addCreateObjectRecord returns true and recycled in
 * onRelease when delCreateObjectRecord returns true. Each onDraw rebuilds the rounded opening from
 * the current canvas size and draws the bitmap everywhere except inside it. Touches do nothing.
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

public class PolaroidFramePart extends AbsTouchAnimPart {
	private static String[] paths = new String[] { "frame/polaroid/img_frame_2.webp" };
	private static Bitmap[] bmps = new Bitmap[1];
	private boolean isFirst = true;

	public PolaroidFramePart(Context context, long startTime) {
		super(context, startTime);
		if (addCreateObjectRecord(PolaroidFramePart.class)) {
			for (int i = 0; i < paths.length; i++) {
				bmps[i] = getImageFromAssets(paths[i]);
			}
		}
		path = new Path();
		w = (int)  canvasWidth;
		h = (int)  canvasHeight;
		// The 30 dp padding also serves as the corner radius: all eight radii, an x and a y for
		// each corner, equal it.
		float mm = padding = DisplayUtil.dip2px(context, 30f);
		rids = new float[]{mm,mm,mm,mm,mm,mm,mm,mm};
	}

	private final Path path ;
	private final int w;
	private final int h;
	private final float []rids;
	private int padding = 0;

	public float getFHeightFromRelative(float height) {
		return canvasHeight * (height / 1080f);
	}

	public float getFWidthFromRelative(float width) {
		return canvasWidth * (width / 1080f);
	}
	@Override
	public int hashCode() {
		return 599394932;
	}

	@Override
	public void onDraw(Canvas canvas, long time) {
		super.onDraw(canvas, time);
		if(bmps==null)
			return;
		path.reset();
		// The opening is inset by padding on three sides and by twice padding at the bottom; with
		// padding 90 on a 1080 by 1920 canvas it is (90, 90, 990, 1740).
		path.addRoundRect(new RectF(padding,padding,canvasWidth-padding,canvasHeight-padding*2),rids, Path.Direction.CW);
		canvas.save();
		// With DIFFERENCE, the bitmap lands only outside the opening; save and restore confine the
		// clip to this draw.
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawBitmap(bmps[0],0.0f,0.0f,null);
		canvas.restore();
	}

	@Override
	public void onTouch(float x, float y, long time) {

	}

	@Override
	public void onRelease() {
		if (delCreateObjectRecord(PolaroidFramePart.class)) {
			for (Bitmap bmp : bmps) {
				if (bmp != null && bmp.isRecycled() == false)
					bmp.recycle();
			}
			for (int i = 0; i < bmps.length; i++) {
				bmps[i] = null;
			}
		}
	}
}
