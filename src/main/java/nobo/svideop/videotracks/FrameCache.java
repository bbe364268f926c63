/*
 * Holds one shared list of video thumbnail frames, each keyed by a video path and a position, and
 * hands bitmap loading to a two-thread pool. Callers add frames with addFrame, which refuses a
 * second frame with the same path and position. They look frames up by path, or by a playback time
 * through findFrame, and drop the rest with removeFramesExcept, which returns each removed bitmap
 * to BitmapPool. Reads and changes of the list lock the instance, and the list is also a
 * synchronized list. release shuts the pool and clears the singleton, so the next getInstance call
 * builds a fresh cache.
 */
package nobo.svideop.videotracks;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameCache {

    private List<Frame> frames;
    /**
     * Fixed pool of two worker threads for LoadBitmapTask; once release() shuts it down it accepts
     * no new tasks.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(2);

    private static FrameCache instance;
    private FrameCache(){
        frames = Collections.synchronizedList(new ArrayList<Frame>());
    }
    public static FrameCache getInstance(){
        if(instance == null){
            instance = new FrameCache();
        }
        return instance;
    }

    /**
     * Returns a new list of this path's frames sorted by ascending position; the Frame objects in
     * it are the same ones the cache holds.
     */
    public List<Frame> getFramesByPath(String path){
        synchronized (this){
            List<Frame> imgs = new ArrayList<Frame>();
            for(Frame f : frames){
                if(f.path.equals(path))imgs.add(f);
            }
            Collections.sort(imgs, (f1, f2) -> {
                if(f1.position < f2.position) return -1;
                if(f1.position > f2.position) return 1;
                return 0;
            });
            return imgs;
        }
    }

    public Frame findFrame(String path, long time){
        synchronized (this) {
            // The size is read once, so the bounds check under the list's own lock keeps get from
            // running past the end if the list has shrunk.
            int count = frames.size();
            for (int i = 0; i < count; i++) {
                Frame f = null;
                synchronized (frames) {
                    if(i < frames.size()) f= frames.get(i);
                }

                if (f != null && f.matchesAt(path,time)) {
                    return f;
                }
            }

            return null;
        }
    }

    public void removeFramesExcept(List<Frame> framesList){
        synchronized (this) {
            // Frames to drop are collected first and removed in a second loop, because removing
            // while iterating the list would throw ConcurrentModificationException.
            List<Frame> removes = new ArrayList<>();

            for (Frame f : frames) {
                // contains uses Frame.equals, so a frame is kept when any entry of framesList has
                // the same path and position, even as a different object.
                if (!framesList.contains(f)) {
                    removes.add(f);
                }
            }

            for (Frame f : removes) {
                frames.remove(f);
                f.recycle();
            }
        }
    }

    public void loadBitmapAsync(Frame frame, BitmapPool.LoadCallback2 callback) {
        synchronized (this) {
            try {
                // After release() has shut the executor down, execute throws a rejection
                // exception, which is caught and printed, and the task never runs.
                if (executor != null)
                    executor.execute(new LoadBitmapTask(this, frame, callback));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public interface Listener{
        void onChanged();
    }

    public static class Frame {
        public String path;
        public int position;
        public Bitmap bitmap;

        public Frame(String path, int pos) {
            super();
            this.path = path;
            this.position = pos;
        }

        /**
         * Returns the bitmap to BitmapPool and drops the reference, so a second call does nothing
         * further.
         */
        public void recycle() {
            if (bitmap != null) BitmapPool.getInstance().releaseBitmap(bitmap);
            bitmap = null;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        // position counts 5-second slots of the video, time is in milliseconds
        public boolean matchesAt(String videoPath, long time) {
            // Whole seconds are taken by integer division before dividing by 5 and rounding: 12500
            // gives 12, then 2.4, so position 2; 17999 gives 17, then 3.4, so position 3.
            return this.path.equals(videoPath) && this.position == Math.round(time / 1000L / 5f);
        }

        @Override
        public boolean equals(Object o) {
            // Two frames are equal when path and position match; the bitmap is not compared.
            if ((o instanceof Frame)) {
                Frame f = (Frame) o;
                if (path.equals(f.path) && position == f.position) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public String toString() {
            return " videoPath:" + path + " position:" + position;
        }
    }

    Listener listener;
    public void setListener(Listener listener){
        this.listener = listener;
    }

    public boolean addFrame(Frame frame){
        synchronized (this){
            boolean exist = false;
            for(Frame f : frames){
                // Duplicates are found by path and position; on a match the existing frame stays
                // in the list and false is returned.
                if(f.position == frame.position && f.path.equals(frame.path)){
                    exist = true;
                    break;
                }
            }

            if(!exist) {
                frames.add(frame);
                return true;
            }
            return false;
        }
    }

    public void release(){
        synchronized (this) {
            executor.shutdown();
            frames.clear();
            // Clearing instance makes the next getInstance create a new cache with its own list
            // and pool.
            instance = null;
        }
    }

}
