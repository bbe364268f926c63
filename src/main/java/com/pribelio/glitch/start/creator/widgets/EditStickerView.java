/*
 * Lets the user edit a sticker's timing and keyed locations against a horizontal strip of video
 * thumbnails. setData binds the sticker and project, builds a PreviewAllPartAdapter and scrolls
 * the strip to the given time. User scrolls then turn the shared offset nowMove into a playhead
 * time and frame for the listener. Three overlays (ticks, location keys and start/end handles) are
 * placed from the adapter's widths minus nowMove, and every scroll delta shifts them so they stay
 * aligned with the thumbnails. The dial sets the thumbnail density, and the back and OK buttons
 * hide the sticker border before handing control to the listener.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.adapters.PreviewAllPartAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

public class EditStickerView extends FrameLayout{
    private VideoSticker videoSticker;
    private VideoProject videoProject;
    private TickView tickView;
    private StickerLocationControlView stickerControlView;
    private RecyclerView recyclerView;
    private Handler handler=new Handler();
    private PreviewAllPartAdapter adapter;
    private EditStickerListener listener;
    /**
     * Pixels the strip has been scrolled from its start. Divided by adapter.getShowPartWidth() it
     * gives the playhead fraction, and the overlays' left margins are derived from it.
     */
    private int nowMove;
    /**
     * Playhead time, set by setData and by user scrolls; setThumbCount uses it to restore the
     * scroll position after the strip width changes.
     */
    private long nowTime;
    private VideoPart videoPart;
    /**
     * Last RecyclerView scroll state; onScrolled moves the playhead only when this is not idle.
     */
    private int state;
    private StickerTimeControlView timeControlView;
    private DialSeekBar1 dialSeekBar;
    /**
     * Last dial index acted on, so repeated onChanged calls with the same index do not rebuild the
     * strip.
     */
    private int nowPosition;

    public EditStickerView(Context context) {
        super(context);

        iniView();
    }

    /**
     * Syncs the location-key highlight with the playhead. The sticker's previous location for
     * nowTime is looked up in its location list, and that index goes to stickerControlView, or -1
     * when none is found. The cancel flag is false only when that location is marked first;
     * otherwise, including when none is found, it is true.
     */
    private void checkMobil(){
        StickerShowState stickerShowState=videoSticker.getPreviousStickerLocation(nowTime);
        if(stickerShowState!=null){
            int pos=videoSticker.getLocationList().indexOf(stickerShowState);
            videoSticker.setShowCancel(stickerShowState.first?false:true);
            stickerControlView.setKeyPos(pos);
        }else{
            stickerControlView.setKeyPos(-1);
            videoSticker.setShowCancel(true);
        }
    }

    private void iniSlideView(){
        // Runs posted after size changes and thumbnail-count changes, so the widths it reads are
        // current. It does nothing until setData has created the adapter.
        RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)tickView.getLayoutParams();
        if(adapter==null){
            return;
        }
        layoutParams.width=adapter.getShowPartWidth()+tickView.getTextOutWidth();
        // Time zero sits past the left fill, pulled left by the scroll offset; for example, a fill
        // of 540 and nowMove of 100 give a margin of 440.
        layoutParams.leftMargin=adapter.getLeftFillWidth()-nowMove;
        tickView.setLayoutParams(layoutParams);
        tickView.setTickWidth(adapter.getThumbWidth());
        tickView.setViewWidth(adapter.getShowPartWidth());

        RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams)stickerControlView.getLayoutParams();
        layoutParams1.width=adapter.getShowPartWidth()+stickerControlView.getThumbSize();
        // Half the thumb width is subtracted so the thumb centre lands on the time position: fill
        // 540, nowMove 100 and a 40-pixel thumb give 420.
        layoutParams1.leftMargin=adapter.getLeftFillWidth()-nowMove-stickerControlView.getThumbSize()/2;
        stickerControlView.setLayoutParams(layoutParams1);
        stickerControlView.setViewWidth(adapter.getShowPartWidth());

        FrameLayout.LayoutParams layoutParams2=(FrameLayout.LayoutParams)timeControlView.getLayoutParams();
        layoutParams2.width=adapter.getShowPartWidth();
        layoutParams2.leftMargin=adapter.getLeftFillWidth()-nowMove;
        timeControlView.setLayoutParams(layoutParams2);
        timeControlView.setViewWidth(adapter.getShowPartWidth());
    }

    public void changeStickerLocation(){
        checkMobil();
        stickerControlView.invalidate();
        timeControlView.invalidate();
    }

    public void iniView(){
        LayoutInflater layoutInflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(IdController.getIntlayout("view_edit_sticker"),this,true);

        findViewById(IdController.getIntid("btn_back")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoSticker!=null){
                    videoSticker.setShowBorder(false);
                    if(listener!=null){
                        listener.cancelAddSticker(videoSticker);
                    }
                }
            }
        });
        findViewById(IdController.getIntid("btn_ok")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(videoSticker!=null){
                    videoSticker.setShowBorder(false);
                }
                if(listener!=null){
                    listener.finishEdit();
                }
            }
        });

        recyclerView=(RecyclerView)findViewById(IdController.getIntid("recycler_view"));
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        tickView=(TickView)findViewById(IdController.getIntid("tick_view"));
        stickerControlView=(StickerLocationControlView)findViewById(IdController.getIntid("sticker_location_control_view"));

        timeControlView=(StickerTimeControlView)findViewById(IdController.getIntid("sticker_time_control_view"));

        timeControlView.setListener(new StickerTimeControlView.StickerControlListener() {
            @Override
            public void onChangeStart(long start) {
                videoSticker.setStartTime(start);
                StickerShowState state=videoSticker.getFirstStickerLocation();
                if(state!=null){
                    state.startTime=start;
                }
                stickerControlView.setStartTime(start);
                boolean res=videoSticker.delBeforeLocation(start);
                stickerControlView.invalidate();

                if(res){
                    videoSticker.sortStickerLocation();
                    checkMobil();
                }
            }

            @Override
            public void onChangeEnd(long end) {
                videoSticker.setEndTime(end);
                stickerControlView.setEndTime(end);
                stickerControlView.invalidate();
            }

            @Override
            public void onMoveTime(long start, long end) {

            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state=newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only user-driven scrolls move the playhead. Programmatic scrollBy calls made
                // while idle leave nowMove as the caller set it, so the offset is not counted
                // twice.
                if(state==RecyclerView.SCROLL_STATE_IDLE ||videoPart==null||videoProject==null){
                }else {
                    nowMove+=dx;
                    // Example: showPartWidth 1000 and nowMove 250 give 0.25, so a duration of 8000
                    // maps to time 2000 and 240 frames map to frame 60.
                    float pencent=(float)nowMove/adapter.getShowPartWidth();

                    double time=videoProject.getDuration()*pencent;
                    // At the right end the fraction reaches 1, so time and frame are clamped one
                    // below their totals.
                    if(time>=videoProject.getDuration()){
                        time=videoProject.getDuration()-1;
                    }
                    nowTime=(int)time;
                    if(listener!=null){
                        int frameNumber=(int)(videoProject.getFrameCount()*pencent);
                        if(frameNumber>=videoProject.getFrameCount()){
                            frameNumber=videoProject.getFrameCount()-1;
                        }
                        listener.moveFrameNumber(frameNumber);
                        String timeStr=videoProject.formatTime(nowTime);
                        listener.moveNowTime(timeStr);
                    }
                    checkMobil();
                }
                // Margins shift by every delta whether or not the playhead moved, so the overlays
                // also follow programmatic scrolls.
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)tickView.getLayoutParams();
                layoutParams.leftMargin-=dx;
                tickView.setLayoutParams(layoutParams);

                RelativeLayout.LayoutParams layoutParams1=(RelativeLayout.LayoutParams)stickerControlView.getLayoutParams();
                layoutParams1.leftMargin-=dx;
                stickerControlView.setLayoutParams(layoutParams1);

                FrameLayout.LayoutParams layoutParams2=(FrameLayout.LayoutParams)timeControlView.getLayoutParams();
                layoutParams2.leftMargin-=dx;
                timeControlView.setLayoutParams(layoutParams2);
            }
        });

        dialSeekBar=(DialSeekBar1) findViewById(IdController.getIntid("dial_seek_bar"));
        dialSeekBar.setListener(new DialSeekBar.onSeekBarListener() {
            @Override
            public void onChanged(int number) {
               // Dial index n shows 8*(n+1) thumbnails, so index 2 gives 24; setData applies the
               // same mapping in reverse.
               if(nowPosition!=number){
                   setThumbCount(8*(number+1));
                   nowPosition=number;
                   if(listener!=null){
                       listener.adjustDialSeek();
                   }
               }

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

    public void release(){
        if(adapter!=null) {
            adapter.release();
        }
    }

    /**
     * Returns early on a null videoPart, leaving any earlier binding in place. Because onScrolled
     * does not count idle scrolls, nowMove is computed here before the posted scroll: nowTime 3000
     * of 12000 on a 1200-pixel strip gives 300. The dial and thumbnail-count post runs after the
     * scroll post.
     */
    public void setData(VideoSticker sticker, VideoProject p, VideoPart videoPart, long nowTime, final int thumbMultiple){
        if(videoPart==null){
            return;
        }
        this.videoProject=p;
        this.videoPart=videoPart;
        this.videoSticker=sticker;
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
        stickerControlView.setTotalTime(p.getDuration());
        stickerControlView.setStartTime(sticker.getStartTime());
        stickerControlView.setEndTime(sticker.getEndTime());
        stickerControlView.setLocationList(sticker.getLocationList());

        timeControlView.setTotalTime(p.getDuration());
        timeControlView.setStartTime(sticker.getStartTime());
        timeControlView.setEndTime(sticker.getEndTime());

        handler.post(new Runnable() {
            @Override
            public void run() {
                dialSeekBar.setNowPosition(thumbMultiple-1);
                setThumbCount(8*thumbMultiple);
            }
        });

    }

    public void setListener(EditStickerListener listener){
        this.listener=listener;
    }

    /**
     * A new thumbnail count changes getShowPartWidth, so nowMove is recomputed from nowTime to
     * keep the same moment under the playhead. The posted scroll and iniSlideView then realign the
     * strip and the overlays at the new width.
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

    public interface EditStickerListener{
        void cancelAddSticker(VideoSticker sticker);
        void finishEdit();

        void moveFrameNumber(int frameNumber);

        void moveNowTime(String timeStr);

        void adjustDialSeek();
    }
}
