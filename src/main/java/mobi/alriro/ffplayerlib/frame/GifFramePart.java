/*
 * Draws an animated gif as a frame overlay, picking the gif frame from the elapsed playback time
 * and cropping it to the part's aspect before scaling it onto the canvas. Decoded frame sequences
 * are shared through a static table keyed by gif path, so parts showing the same gif use one
 * FrameSequenceHolder and count their users. loadResource must run before draw, either from the
 * full constructor or from restoreFromMemento, because it fills the frame count, per-frame wait
 * and bitmap that draw depends on. release removes the part from the table and frees the shared
 * sequence when no user is left.
 */
package mobi.alriro.ffplayerlib.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.milleds.FrameSequenceHolder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.alriro.ffplayerlib.mementos.FramePartType;
import mobi.alriro.ffplayerlib.mementos.GifFramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

public class GifFramePart extends FramePart {
    protected FrameSequenceHolder frameSequenceHolder;

    protected Context context;
    protected String gifPath;
    /**
     * Milliseconds per gif frame, rounded by loadResource to a whole number of milliseconds.
     */
    protected double waitGifFrameTime;
    protected int gifNumber;
    /**
     * Index of the frame held in frameBmp; -1 means nothing has been decoded yet, so the next draw
     * always decodes.
     */
    protected int gifCurrentIndex=-1;
    protected long gifDuration;
    // Frame sequences shared by all parts using the same gif path
    protected static HashMap<String,GifUseTable > gifUseTable=new HashMap<>();

    /**
     * Leaves gifPath unset and loads nothing; the part only becomes drawable after
     * restoreFromMemento.
     */
    public GifFramePart(Context context){
        super(0,0,0,0,0);
        this.context=context;
    }
    public GifFramePart(int phoneWidth, Context context, String gif_path, long startTime,
                        long endTime, float w, float h) {
        super(phoneWidth, startTime, endTime, w, h);
        this.context=context;
        gifPath = gif_path;
        loadResource();
    }

    @Override
    public FramePart copy() {
        // The copy runs loadResource itself, so it is registered as a separate user of the shared
        // sequence.
        return new GifFramePart(phoneWidth,context, new String(gifPath), startTime,
                endTime, frameWidth, frameHeight);
    }

    @Override
    public FramePart copy(long startTime, long endTime) {
        return new GifFramePart(phoneWidth,context, new String(gifPath), startTime,
                endTime, frameWidth, frameHeight);
    }

    @Override
    public GifFramePartMemento createMemento() {
        GifFramePartMemento memento=new GifFramePartMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setFrameWidth(frameWidth);
        memento.setFrameHeight(frameHeight);
        memento.setPhoneWidth(phoneWidth);
        // The type is picked by exact runtime class, so any other subclass leaves it null in the
        // memento.
        FramePartType framePartType=null;
        if(this.getClass()==GifFramePart.class) {
            framePartType = FramePartType.GIF_FRAME;
        }else if(this.getClass()==MonochGifFramePart.class) {
            framePartType = FramePartType.MONOCH_GIF_FRAME;
        }else if(this.getClass()==DropGifFramePart.class) {
            framePartType = FramePartType.DROP_GIF_FRAME;
        }
        memento.setFramePartType(framePartType);
        memento.setGifPath(gifPath);

        return memento;
    }

    @Override
    public void draw(Canvas canvas, long currentTime) {
        if(startTime> currentTime|| currentTime >endTime){
            return;
        }
        Log.i("MyData", "frame w h  " + frameWidth + " * " + frameHeight);
        if(gifNumber<=0){
            return;
        }
        // Elapsed time divided by the frame wait, wrapped by the frame count; for example, with a
        // 40 ms wait, 10 frames and 450 ms elapsed, 450 / 40 = 11 and 11 % 10 = 1. The Math.max
        // keeps the divisor at least 1 ms.
        int gifTime= (int) ((currentTime-startTime)/Math.max(1,Math.round(waitGifFrameTime)))%gifNumber;
        if(frameSequenceHolder==null){
            return;
        }
        // A frame is decoded only when the index changes, and the bitmap is cleared first so that
        // transparent areas of the new frame do not keep pixels from the old one.
        if(gifTime!=gifCurrentIndex){
            gifCurrentIndex=gifTime;
            Canvas frameCanvas = new Canvas(frameBmp);
            frameCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            frameSequenceHolder.getFrame(frameBmp,gifCurrentIndex);
        }
        if(frameBmp ==null|| frameBmp.isRecycled()){
            return;
        }
        int frame_w=frameBmp.getWidth();
        // Scales the part's size from phone-width units into bitmap pixels. For example, a 480 px
        // wide bitmap with phoneWidth 1080 gives a ratio of about 0.444, so a 1080 x 1080 part
        // maps to 480 x 480.
        float vidoRatio = (float)frame_w / (float)phoneWidth;
        float ratioW = frameWidth * vidoRatio;
        float ratioH = frameHeight * vidoRatio;
        int src_x=0,src_y=0,src_w =frameBmp.getWidth(),src_h =frameBmp.getHeight();
        // When the bitmap is larger than the target, a centred window is cut out. src_w and src_h
        // are right and bottom edges, not sizes: for a 640 px tall bitmap and ratioH 480, src_y =
        // 80 and src_h = 560.
        if (frameBmp.getWidth() > ratioW) {
            src_x=(frameBmp.getWidth()-(int)ratioW)/2;
            src_w = src_x+(int)ratioW;
        }
        if (frameBmp.getHeight() > ratioH) {
            src_y=(frameBmp.getHeight() -(int)ratioH)/2;
            src_h =src_y+ (int) ratioH;
        }
        Rect srcR=new Rect(src_x,src_y,src_w,src_h);
        // The cropped window is stretched over the whole canvas.
        RectF rf = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(frameBmp, srcR, rf, mPaint);
    }

    public String getGifPath() {
        return gifPath;
    }

    @Override
    public long getOriginatorMark() {
        return 0;
    }

    @Override
    public int hashCode() {
        return gifPath.hashCode();
    }

    public void loadResource() {
        // There are three cases: no entry creates and stores a new sequence; an entry with no
        // users gets a fresh sequence on the same table; otherwise the part joins the existing
        // sequence.
        GifUseTable gifUseTable_hm=gifUseTable.get(gifPath);
        if(gifUseTable_hm==null){
            frameSequenceHolder= new FrameSequenceHolder(context,gifPath);
            frameSequenceHolder.createFrameSequence();
            gifUseTable_hm=new GifUseTable(frameSequenceHolder);
            gifUseTable_hm.addUsePart(this);
            gifUseTable.put(gifPath,gifUseTable_hm);
        }else if(gifUseTable_hm.size()==0){
            frameSequenceHolder= new FrameSequenceHolder(AppContextHolder.context,gifPath);
            frameSequenceHolder.createFrameSequence();
            gifUseTable_hm.setFrameSequenceHolder(frameSequenceHolder);
            gifUseTable_hm.addUsePart(this);
        }else {
            gifUseTable_hm.addUsePart(this);
            frameSequenceHolder=gifUseTable_hm.getFrameSequenceHolder();
        }

        if(frameSequenceHolder!=null) {
            waitGifFrameTime=frameSequenceHolder.getWaitGifFrameTime();
            gifNumber=frameSequenceHolder.getFrameCount();
            if(gifNumber<=0){
                return;
            }
            // Rounds the total duration to whole milliseconds, then integer division sets the
            // per-frame wait. For example, 10 frames at 33.3 ms give 333 ms, then 333 / 10 = 33.
            gifDuration=Math.round(gifNumber*waitGifFrameTime);
            waitGifFrameTime=gifDuration/gifNumber;
            // Each part has its own target bitmap sized to the gif, even when the decoder is
            // shared.
            frameBmp=Bitmap.createBitmap(frameSequenceHolder.getWidth(),frameSequenceHolder.getHeight(), Bitmap.Config.ARGB_8888);
            gifCurrentIndex=-1;
        }
    }

    @Override
    public void release() {
        super.release();
        GifUseTable gifUseTable_hm=gifUseTable.get(gifPath);
        if(gifUseTable_hm!=null){
            // delUsePart returns the number of users left; at zero, the entry is dropped and the
            // shared decoder is released.
            if(gifUseTable_hm.delUsePart(this)==0){
                gifUseTable.remove(gifPath);
                gifUseTable_hm.release();
            }
        }
        frameSequenceHolder=null;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if(memento instanceof GifFramePartMemento){
            GifFramePartMemento gifFramePartMemento=(GifFramePartMemento) memento;
            phoneWidth = gifFramePartMemento.getPhoneWidth();
            setStartTime(gifFramePartMemento.getStartTime());
            setEndTime(gifFramePartMemento.getEndTime());
            frameWidth= gifFramePartMemento.getFrameWidth();
            frameHeight= gifFramePartMemento.getFrameHeight();
            gifPath=gifFramePartMemento.getGifPath();
            // Registers this part under the restored path and fills the frame data that draw
            // needs.
            loadResource();
        }
    }

    /**
     * Holds one shared FrameSequenceHolder together with the list of parts currently using it.
     */
    public class GifUseTable{
        private List<GifFramePart> useList;
        private FrameSequenceHolder frameSequenceHolder;
        public GifUseTable(FrameSequenceHolder frameSequenceHolder){
            useList=new ArrayList<>();
            this.frameSequenceHolder=frameSequenceHolder;
        }
        public void addUsePart(GifFramePart gifFramePart){
            useList.add(gifFramePart);
        }
        public int delUsePart(GifFramePart gifFramePart){
            useList.remove(gifFramePart);
            return useList.size();
        }

        public FrameSequenceHolder getFrameSequenceHolder() {
            return frameSequenceHolder;
        }
        public int size(){
            return useList.size();
        }

        public void release() {
            if(frameSequenceHolder!=null)
                frameSequenceHolder.release();
            frameSequenceHolder=null;
        }

        public void setFrameSequenceHolder(FrameSequenceHolder frameSequenceHolder) {
            this.frameSequenceHolder = frameSequenceHolder;
        }
    }
}
