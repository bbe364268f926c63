/*
 * Lets the user edit a touch-path sticker's visible time range against a scrolling strip of video
 * thumbnails. setData binds the sticker, builds a PreviewAllPartAdapter and scrolls the strip to
 * the given time. User scrolls turn the accumulated offset nowMove into a playhead time and frame
 * for the listener, while setProgress and moveToStart drive the strip from outside. The start/end
 * handles rewrite the sticker's range and trim or shift its touch points, and updateStickerTime
 * copies the range back into the handles after scrolls, redraws and data changes.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.adapters.PreviewAllPartAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class EditorTouchStickerView extends FrameLayout {
    private TouchVideoSticker videoSticker;
    private VideoProject videoProject;
    private TickView3 tickView;
    private RecyclerView recyclerView;
    private Handler handler=new Handler();
    private PreviewAllPartAdapter adapter;
    private EditTouchStickerListener listener;
    /**
     * Pixels scrolled from the strip's start. Every programmatic scroll below updates it by hand.
     */
    private int nowMove;
    private long nowTime;
    private VideoPart videoPart;
    /**
     * Last scroll state; playhead updates are skipped while it is idle.
     */
    private int state;
    private StickerTimeControlView timeControlView;
    private int nowPosition;

    public EditorTouchStickerView(Context context) {
        super(context);

        iniView();
    }

    /**
     * The tick row is offset from half the screen width, while the handles use the adapter's left
     * fill; both are pulled left by nowMove. It does nothing until setData has created the
     * adapter.
     */
    private void iniSlideView(){
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)tickView.getLayoutParams();
        if(adapter==null){
            return;
        }
        layoutParams.width=adapter.getShowPartWidth();
        layoutParams.leftMargin=DisplayUtil.getScreenWidth(getContext())/2-nowMove;
        tickView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams)timeControlView.getLayoutParams();
        layoutParams2.width=adapter.getShowPartWidth();
        layoutParams2.leftMargin=adapter.getLeftFillWidth()-nowMove;
        timeControlView.setLayoutParams(layoutParams2);
        timeControlView.setViewWidth(adapter.getShowPartWidth());
    }

    private void iniView(){
        LayoutInflater layoutInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(IdController.getIntlayout("view_editor_touch_sticker"),this,true);

        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoSticker!=null){
                    videoSticker.setShowBorder(false);
                    videoSticker.setShowAlphaAnim(true);
                    if(listener!=null){
                        listener.cancelAddSticker(videoSticker);
                    }
                }
            }
        });
        findViewById(IdController.getIntid("btn_ok")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.finishEdit(videoSticker);
                }
            }
        });

        findViewById(IdController.getIntid("btn_edit")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // setData makes this button visible only when the sticker is an
                    // AnimTextSticker, and this cast relies on that.
                    listener.reTextEdit((AnimTextSticker) videoSticker);
                }
            }
        });

        recyclerView=(RecyclerView)findViewById(IdController.getIntid("recycler_view"));
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tickView=(TickView3)findViewById(IdController.getIntid("tick_viDew"));


        timeControlView=(StickerTimeControlView)findViewById(IdController.getIntid("sticker_time_control_view"));

        timeControlView.setListener(new StickerTimeControlView.StickerControlListener() {
            @Override
            public void onChangeStart(long start) {
                // Touch points are trimmed with a one-unit margin outside the range: start-1 here
                // and end+1 in onChangeEnd.
                videoSticker.setStartTime(start);
                videoSticker.delBeforeTouchLocation(start-1);
            }

            @Override
            public void onChangeEnd(long end) {
                videoSticker.setEndTime(end);
                videoSticker.delLaterTouchLocation(end+1);
            }

            @Override
            public void onMoveTime(long start, long end) {
                // Dragging the whole range first clamps it to the project. The touch points are
                // then shifted by the change in start, so an old start of 1000 and a new start of
                // 1500 shift them by 500. Anything outside the new range is trimmed last.
                if(start<0){
                    start=0;
                }
                if(end>videoProject.getDuration()){
                    end=videoProject.getDuration();
                }
                long startTime=videoSticker.getStartTime();
                videoSticker.panTouchPointTime(start-startTime);
                videoSticker.setStartTime(start);
                videoSticker.setEndTime(end);
                videoSticker.delBeforeTouchLocation(start-1);
                videoSticker.delLaterTouchLocation(end+1);
                timeControlView.invalidate();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state=newState;
            }

            // Same gating as EditStickerView: the playhead moves only during user scrolls. Here
            // the frame number comes from getFrameIndexAtTime(nowTime) instead of a fraction of the
            // frame count.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(state==RecyclerView.SCROLL_STATE_IDLE ||videoPart==null||videoProject==null){
                }else {
                    nowMove+=dx;
                    float pencent=(float)nowMove/adapter.getShowPartWidth();

                    double time=videoProject.getDuration()*pencent;
                    if(time>=videoProject.getDuration()){
                        time=videoProject.getDuration()-1;
                    }
                    nowTime=(int)time;
                    if(listener!=null){
                        int frameNumber=videoProject.getFrameIndexAtTime(nowTime);
                        listener.moveFrameNumber(frameNumber);
                        String timeStr=videoProject.formatTime((double)nowTime);
                        listener.moveNowTime(timeStr);
                    }
                }
                // Runs for every delta, idle or not, so the overlays follow programmatic scrolls.
                // The tick width and the handle times are re-applied each time.
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)tickView.getLayoutParams();
                layoutParams.leftMargin-=dx;
                layoutParams.width=adapter.getShowPartWidth();
                tickView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams2=(RelativeLayout.LayoutParams)timeControlView.getLayoutParams();
                layoutParams2.leftMargin-=dx;
                timeControlView.setLayoutParams(layoutParams2);
                updateStickerTime();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                iniSlideView();
            }
        });
    }

    /**
     * Besides freeing the adapter, it puts the sticker back in the same display state as the back
     * button: border hidden, alpha animation on.
     */
    public void release(){
        if(adapter!=null) {
            adapter.release();
        }
        if(videoSticker!=null){
            videoSticker.setShowBorder(false);
            videoSticker.setShowAlphaAnim(true);
        }
    }

    /**
     * Returns early on a null videoPart, and the cast means any sticker that is not a
     * TouchVideoSticker fails here. nowMove is derived from nowTime before the posted scroll,
     * because onScrolled does not count idle scrolls. The thumbnail count and the handle times are
     * applied in a later post.
     */
    public void setData(VideoSticker sticker, VideoProject p, VideoPart videoPart, long nowTime, final int thumbMultiple){
        if(videoPart==null){
            return;
        }
        this.videoProject=p;
        this.videoPart=videoPart;
        this.videoSticker=(TouchVideoSticker)sticker;
        sticker.setShowBorder(true);
        this.nowTime=nowTime;

        adapter=new PreviewAllPartAdapter(getContext(),p);
        recyclerView.setAdapter(adapter);
        float percent=(float)nowTime/p.getDuration();
        nowMove=Math.round(adapter.getShowPartWidth()*percent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove,0);
            }
        });

        tickView.setTotalTime(p.getDuration());

        timeControlView.setTotalTime(p.getDuration());
        timeControlView.setStartTime(sticker.getStartTime());
        timeControlView.setEndTime(sticker.getEndTime());

        handler.post(new Runnable() {
            @Override
            public void run() {
                setThumbCount(8*thumbMultiple);
                updateStickerTime();
            }
        });

        if(sticker instanceof AnimTextSticker){
            findViewById(IdController.getIntid("btn_edit")).setVisibility(VISIBLE);
        }
    }

    public void setListener(EditTouchStickerListener listener){
        this.listener=listener;
    }

    /**
     * nowMove is recomputed for the new strip width, so nowTime 2000 of 10000 on a 1500-pixel
     * strip gives 300. The scroll and overlay layout are then posted after the adapter is
     * reassigned.
     */
    public void setThumbCount(int thumbCount){
        if(adapter==null){
            return;
        }
        adapter.setThumbCount(thumbCount);
        recyclerView.setAdapter(adapter);
        float percent=(float)nowTime/videoProject.getDuration();
        nowMove=Math.round(adapter.getShowPartWidth()*percent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove,0);
                iniSlideView();
            }
        });
    }

    public VideoSticker getVideoSticker() {
        return videoSticker;
    }

    @Override
    public void invalidate(){
        super.invalidate();
        updateStickerTime();
    }

    /**
     * The end handle is set to start plus the sticker's duration, not its stored end time.
     */
    public void updateStickerTime(){
        if(videoSticker==null){
            return;
        }
        timeControlView.setStartTime(videoSticker.getStartTime());
        timeControlView.setEndTime(videoSticker.getStartTime()+videoSticker.getDuration());
        timeControlView.invalidate();
    }

    public interface EditTouchStickerListener{
        void cancelAddSticker(VideoSticker sticker);
        void finishEdit(VideoSticker sticker);

        void moveFrameNumber(int frameNumber);

        void moveNowTime(String time);

        void reTextEdit(AnimTextSticker sticker);
    }

    /**
     * Scrolls back by the whole offset. nowMove is zeroed here because onScrolled only accumulates
     * during user scrolls.
     */
    public void moveToStart(){
        recyclerView.scrollBy(-nowMove,0);
        nowMove=0;
    }

    /**
     * Moves the strip forward to match a playback time. The target pixel is time/total × width,
     * and the strip scrolls only on a gain of at least one pixel, so backward or sub-pixel changes
     * are ignored. Example: total 10000, time 2500 and width 1000 give 250; with nowMove at 240 it
     * scrolls 10 and nowMove becomes 250.
     */
    public void setProgress(double time){
        double totalTime=videoProject.getDuration();

        double pencent=time/totalTime;

        float stickerPos=(float)adapter.getShowPartWidth()*(float)pencent;
        float move=stickerPos-nowMove;

        if(move>=1){
            int i=Math.round(move);
            recyclerView.scrollBy(i,0);
            nowMove+=i;
            updateStickerTime();
        }
    }
}
