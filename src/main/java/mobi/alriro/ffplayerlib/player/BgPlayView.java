/*
 * A GPUImageView that draws a background for the player rather than video frames, so both frame
 * callbacks are empty and refreshFrame only requests a render. setBackgroundRes chooses the
 * content. For a colour resource, it paints a small bitmap in that colour, uploads it as the image
 * and applies a pass-through filter.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;

import java.nio.ByteBuffer;

import mobi.alriro.ffplayerlib.core.RotateMode;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

import nobo.svideop.lib.filter.gpu.GPUImageView;
import nobo.svideop.lib.filter.gpu.normal.GPUImageNoFilter;

public class BgPlayView extends GPUImageView implements FrameConsumer{

	private Bitmap colorBitmap;

	public BgPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The surface texture is created at construction, before any background is set.
		mGPUImage.getRenderer().createSurfaceTexture();
	}

	@Override
	public void onFrameBuffers(ByteBuffer[] datas, int width, int height, int rotate) {

	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {

	}

	private Handler handler=new Handler();

	private RotateMode rotationMode=RotateMode.ROTATE_0;



	public void setBgScale(float scale) {
		this.bgScale = scale;
	}

	public void setTopScale(float topScale) {
		this.topScale = topScale;
	}

	private BackgroundRes backgroundRes;

	private BackgroundRes previousColorRes;

	public BackgroundRes getBackgroundRes() {
		return backgroundRes;
	}

	public void setBackgroundRes(BackgroundRes res){
		// The outgoing colour resource is remembered so that setting the same resource again can
		// skip repainting the bitmap.
		if(backgroundRes instanceof ColorBackgroundRes){
			previousColorRes=backgroundRes;
		}
		backgroundRes=res;
		if(backgroundRes instanceof BlurBackgroundRes){
			setBgBlurSize(((BlurBackgroundRes)res).getBlurRadius());
		}else if(backgroundRes instanceof ColorBackgroundRes){
			setFilter(new GPUImageNoFilter());
			// Resources are compared by identity, so a different object carrying the same colour
			// still repaints.
			if(previousColorRes!=backgroundRes){
				previousColorRes=backgroundRes;
				// The old bitmap is recycled before it is replaced, so only one colour bitmap is
				// held at a time.
				if(colorBitmap!=null&&!colorBitmap.isRecycled()){
					colorBitmap.recycle();
				}
				// The bitmap holds one flat colour, so 60x60 pixels are enough.
				colorBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(colorBitmap);
				canvas.drawColor(((ColorBackgroundRes) res).getColor());
			}

			// Guards against uploading a bitmap that has been recycled.
			if(colorBitmap!=null && !colorBitmap.isRecycled()){
				mGPUImage.setImage(colorBitmap);
			}

		}
		// A render is requested for every resource type, including null.
		mGPUImage.requestRender();
	}

	public void setBgBlurSize(int size){

	}

	private float bgScale;
	private float topScale;

	private float scaleX=1.0f;
	private float scaleY=1.0f;

	private float cropScale =1.0f;
	private float zoomScale=1.0f;

	@Override
	public void refreshFrame() {
		mGPUImage.requestRender();
	}
}
