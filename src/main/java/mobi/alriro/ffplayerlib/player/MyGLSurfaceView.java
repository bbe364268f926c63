/*
 * A GLSurfaceView set up for OpenGL ES 2 that draws through a VideoRenderer. It exposes that
 * renderer's SurfaceTexture and forwards pause and resume to it.
 */
package mobi.alriro.ffplayerlib.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class MyGLSurfaceView extends GLSurfaceView {

    VideoRenderer renderer;
    
    public MyGLSurfaceView(Context context){
        this(context,null);
    }
 
    public MyGLSurfaceView(Context context, AttributeSet attrs){
        super(context,attrs);

        initRenderer();
    }
 
    /**
     * 初始化渲染器
     */
    private void initRenderer() {

        // GLSurfaceView requires the client version to be set before setRenderer is called.
        setEGLContextClientVersion(2);
 
        // 使用自定义渲染器
        setRenderer(renderer = new VideoRenderer());

        Log.i("@@@", "setrenderer");
    }

    public SurfaceTexture getSurfaceTexture() {
        return renderer.getSurfaceTexture();
    }
    
    @Override
    public void onPause() {
    	// The renderer pauses before the GL thread stops and resumes only after the thread
    	// restarts.
    	renderer.onPause();
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        renderer.onResume();
    }
    
    
}
