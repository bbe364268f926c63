/*
 * A GPUImageView that shows video frames and turns touches into move, rotate and scale callbacks
 * for a listener. Most setters forward to a ShowVideoHandler built from this view's renderer and
 * then request a render. Frames arrive through onFrameBuffers or through refreshFrame. The two
 * surface callback setters register a texture listener and create the surface texture. release
 * frees the handler and then queues a ReleaseTask on the renderer's draw thread.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.nio.ByteBuffer;

import gesture.lib.detector.touch.MoveGestureDetector;
import gesture.lib.detector.touch.RotateGestureDetector;

import nobo.svideop.lib.filter.gpu.GPUImageView;
import nobo.svideop.lib.filter.gpu.core.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Description: 用于控制展示的视频画面显示区域的View
 */
public class OESPlayView extends GPUImageView implements FrameConsumer{

	/**
	 * Field initialisers run after the superclass constructor, so mGPUImage already exists here.
	 */
	ShowVideoHandler showVideoHandler = new ShowVideoHandler(mGPUImage.getRenderer(), new RenderTextureCallback(this));



	public OESPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void refreshFrame(){
		// The handler pulls the latest frame first, so the requested draw shows it.
		showVideoHandler.updateFrame();
		mGPUImage.requestRender();
	}

	public void setVideoLayout(float viewX, float viewY, float viewWidth, float viewHeight, int videoWidth, int videoHeight, boolean needRotate180, boolean scaleX_1){
		showVideoHandler.setVideoLayout(viewX, viewY, viewWidth, viewHeight, videoWidth, videoHeight, needRotate180, scaleX_1);
		// Layout params are reassigned only when the size changes; the float sizes are truncated
		// to whole pixels.
		if(getLayoutParams().width!=viewWidth||getLayoutParams().height!=viewHeight) {
			getLayoutParams().width= (int) viewWidth;
			getLayoutParams().height= (int) viewHeight;
			setLayoutParams(getLayoutParams());
		}
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;

		mGPUImage.requestRender();

	}


	@Override
	public void onFrameBuffers(ByteBuffer[] datas, int width, int height, int rotate) {
		showVideoHandler.setFrameBuffers(datas, width, height, rotate);
		requestRender();
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		;
	}

	public void setCreateTextureCallback(GPUImageRenderer.CreateTextureListener surfaceCallback) {
		mGPUImage.getRenderer().setCreateTextureListener(surfaceCallback);
		mGPUImage.getRenderer().createSurfaceTexture();
		if(mGPUImage!=null) {
			mGPUImage.requestRender();
		}
	}

	public void release(){
		if(showVideoHandler!=null) {
			showVideoHandler.release();
		}
		// runOnDraw queues the task for the GL thread, and the following requestRender makes a
		// draw happen so that the task actually runs.
		mGPUImage.getRenderer().runOnDraw(new ReleaseTask(this));
		mGPUImage.requestRender();
	}

	public void setSurfaceCallback(GPUImageRenderer.CreateTextureListener listener){
		mGPUImage.getRenderer().setCreateTextureListener(listener);
		mGPUImage.getRenderer().createSurfaceTexture();
		// Unlike setCreateTextureCallback, this also listens for surface size changes.
		mGPUImage.getRenderer().setSurfaceChangeListener(new SurfaceChangeCallback(this));
	}

	public void pause(){
		if(showVideoHandler!=null) {
			showVideoHandler.pause();
		}
	}



	public float getAutoScaleCrop() {
		return showVideoHandler.getAutoScaleCrop();
	}


	public interface PlayTouchListener{
		void onDown();
		void onMove(float offsetX, float offsetY);
		void onRotate(float degrees);
		void onScale(float scale);
		void onUp();
	}

	PlayTouchListener touchListener;

	private boolean touchActive;

	/**
	 * -1 marks that no previous touch point is recorded; it is reset on ACTION_UP.
	 */
	float lastX = -1;
	float lastY =-1;
	private float viewWidth;
	private float viewHeight;

	private ScaleGestureDetector scaleDetector=new ScaleGestureDetector(getContext(),new ScaleGestureListener(this));
	private RotateGestureDetector rotateDetector=new RotateGestureDetector(getContext(),new RotateGestureListener(this));
	private MoveGestureDetector moveDetector = new MoveGestureDetector(getContext(), new MoveGestureListener(this));

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every press starts a new gesture, but onDown is reported only for a single pointer.
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			touchActive=true;
			if(event.getPointerCount()==1&&touchListener!=null) {
				touchListener.onDown();
			}
		}
		// Once a second finger has touched, touchActive stays false, so one-finger dragging
		// resumes only after the next ACTION_DOWN.
		if(touchActive) {// 触点数为1时，直接移动图片
			if (event.getPointerCount() == 1) {
				if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
					moveDetector.onTouchEvent(event);
				}
			}
		}
		// Both detectors see the same two-finger events, so scaling and rotating can happen in one
		// gesture.
		if(event.getPointerCount()==2){// 触点数为2时，缩放/旋转
			scaleDetector.onTouchEvent(event);
			rotateDetector.onTouchEvent(event);
			touchActive=false;
		}
		if(event.getAction()==MotionEvent.ACTION_UP){
			touchActive=false;
			lastX = -1 ;
			lastY  = -1 ;
			if(touchListener!=null) {
				touchListener.onUp();
			}
		}
		requestRender();
		// The event is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public void setBgImage(Bitmap bgBitmap){
		showVideoHandler.setBgImage(bgBitmap);
		mGPUImage.requestRender();
	}

	public void setEffectFilter(GPUImageFilter effectFilter) {
		showVideoHandler.setEffectFilter(effectFilter);
		requestRender();
	}

	public void setVideoFilter(GPUImageFilter filter){
		showVideoHandler.setVideoFilter(filter);

		requestRender();
	}

	public void setValidWidthScale(float validInputScaleW) {
		showVideoHandler.setValidWidthScale(validInputScaleW);
	}

	public void setValidHeightScale(float validInputScaleH) {
		showVideoHandler.setValidHeightScale(validInputScaleH);
	}

	public void setUesBgBlur(boolean uesBgBlur) {
		showVideoHandler.setUseBgBlur(uesBgBlur);
		requestRender();
	}

	public void setUseVignetteFilter(boolean use) {
		showVideoHandler.setUseVignetteFilter(use);
		requestRender();
	}


	public void setPlayVideoTouchListener(PlayTouchListener listener){
		this.touchListener=listener;
	}

	public ShowVideoHandler getShowVideoHandler() {
		return showVideoHandler;
	}
}
