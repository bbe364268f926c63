/*
 * Extends MultipleTracksView to show one kind of attachment track (music, sticker, text or effect)
 * above a video strip held near the bottom of the view, with the kind picked by viewType. The
 * caller sets viewType before setViewHeight, because setViewHeight derives rowTopPadding from it
 * and then builds the row handlers; the part and row factories return null for any kind that does
 * not match. The selection helpers step through textTracks or stickerTracks relative to
 * selectTrackPart and ask tracksListener to seek to the middle of the newly selected part. The
 * zoom value pxTimeScale can be saved to and restored from StarVideoConfig.savePxTimeScale.
 */
package com.pribelio.glitch.start.creator.tracks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;

import com.pribelio.glitch.start.creator.tracks.rows.MyTrackPartRowHandler;
import com.pribelio.glitch.start.creator.tracks.tracks.MyMusicTrackPart;
import com.pribelio.glitch.start.creator.tracks.tracks.MyStickerTrackPart;
import com.pribelio.glitch.start.creator.tracks.tracks.MyTextTrackPart;
import com.pribelio.glitch.start.creator.tracks.tracks.MyTrackTimeMeasure;
import com.pribelio.glitch.start.creator.tracks.tracks.MyVideoTrackPartHolder;
import com.pribelio.glitch.start.creator.utils.StarVideoConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.MusicTrackPart;
import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.videotracks.MultipleTracksView;
import nobo.svideop.videotracks.TracksConfig;
import nobo.svideop.videotracks.layout.SingleRowLayout;
import nobo.svideop.videotracks.layout.TrackLayout;
import nobo.svideop.videotracks.track.TrackPart;
import nobo.svideop.videotracks.track.TransitionTrackPart;
import nobo.svideop.videotracks.track.VideoPartTrack;
import nobo.svideop.videotracks.AddPartButton;
import nobo.svideop.videotracks.TimeRuler;

/**
 * 音乐，贴纸和字幕多轨道视图
 */
public class StarVideoUMultipleTracksView extends MultipleTracksView {

    /**
     * Holds no posted work in this class; release clears its queue and sets it to null.
     */
    private Handler handler=new Handler();


    /**
     * With the default NO_PART no part holder or row is built, and the previous/next helpers
     * return null or false.
     */
    private ViewType viewType=ViewType.NO_PART;


    /**
     * Set only through setViewHeight; the strip position, row padding and vertical scroll limits
     * are all measured from it.
     */
    private int viewHeight;
    /**
     * Starts as 4 dp and iniView converts it to pixels in place, so iniView must run once per
     * instance or the value is scaled twice.
     */
    private float dip4=4f;

    /**
     * Row height of 45 dp in pixels; setViewHeight subtracts it from bgTopPadding to place
     * non-music rows.
     */
    private int rowHeight;

    /**
     * Top margin given to each row layout; it has to be computed before createTrackRowHandlers
     * runs.
     */
    private int rowTopPadding;


    /**
     * Runs iniView, so dip4 is converted and the custom time measure is installed.
     */
    public StarVideoUMultipleTracksView(Context context) {
        super(context,null);
        iniView();

    }

    public StarVideoUMultipleTracksView(Context context, AttributeSet attributeSet){
        super(context,attributeSet);
        iniView();
    }

    /**
     * Left empty, so rows are built only when setViewHeight calls createTrackRowHandlers after
     * rowTopPadding is known.
     */
    @Override
    protected void callCreateTrackRowHandlers() {

    }

    @Override
    public void addVideoSticker(VideoSticker videoSticker) {
        // Overwrites any end time the sticker carried with a default based on the track width,
        // before the base class stores it.
        videoSticker.setEndTime(calculationEndTim(videoSticker));
        super.addVideoSticker(videoSticker);
    }

    //根据轨道长度计算贴纸的默认结束时间
    public long calculationEndTim(VideoSticker videoSticker){
        int screenWidth=DisplayUtil.getScreenWidth(getContext());
        long trackLen=(long)(pxTimeScale*(videoProject.getDuration()/1000f));
        long endTime;
        if(trackLen>screenWidth){
            endTime=videoSticker.getStartTime()+pix2time(screenWidth/4);
        }else{
            float ratio=(float)trackLen/screenWidth;
            if(ratio>0.75f){
                ratio=0.75f;
            }
            endTime=pix2time((1f-ratio)*trackLen)+videoSticker.getStartTime();
        }
        return endTime>videoProject.getDuration()?videoProject.getDuration():endTime;
    }

    /**
     * 选中上一个
     */
    public Part selectBefore(){
        List<TrackPart> trackParts=null;
        if(viewType==ViewType.TEXT){
            trackParts=textTracks;
        }else if(viewType==ViewType.STICKER){
            trackParts=stickerTracks;
        }else{
            return null;
        }
        return selectBeforeTracks(trackParts);
    }


    /**
     * Scans from the end to find the selected part at index i-1, then selects the one at i-2. If
     * the selected part is first, or none is selected, it returns null. For a previous part
     * running 2000 to 5000, it calls moveToTime(3500). It relies on tracksListener being set.
     */
    private Part selectBeforeTracks(List<TrackPart> trackParts){
        for(int i=trackParts.size();i>0;i--){
            TrackPart trackPart=trackParts.get(i-1);
            if(selectTrackPart==trackPart){
                if(i<=1){
                    break;
                }
                TrackPart beforeTrackPart=trackParts.get(i-2);
                Part part=beforeTrackPart.getPart();
                selectVideoSticker(part);
                long beginTime=part.getStartTime();
                long timeLen=part.getEndTime()-part.getStartTime();
                tracksListener.moveToTime(beginTime+timeLen/2);
                return part;
            }
        }
        return null;
    }


    /**
     * 选中下一个
     */
    public Part selectNext(){
        List<TrackPart> trackParts=null;
        if(viewType==ViewType.TEXT){
            trackParts=textTracks;
        }else if(viewType==ViewType.STICKER){
            trackParts=stickerTracks;
        }else{
            return null;
        }
        return selectNextTracks(trackParts);
    }


    /**
     * Mirror of selectBeforeTracks, moving forward: it selects the element after the selected one
     * and returns null when the selected part is last or not in the list.
     */
    private Part selectNextTracks(List<TrackPart> trackParts){
        for(int i=0;i<trackParts.size();i++){
            TrackPart trackPart=trackParts.get(i);
            if(selectTrackPart==trackPart){
                if(i>=trackParts.size()-1){
                    break;
                }
                TrackPart beforeTrackPart=trackParts.get(i+1);
                Part part=beforeTrackPart.getPart();
                selectVideoSticker(part);
                long beginTime=part.getStartTime();
                long timeLen=part.getEndTime()-part.getStartTime();
                tracksListener.moveToTime(beginTime+timeLen/2);
                return part;
            }
        }
        return null;
    }


    /**
     *
     * 选中项是否为第一个
     */
    public boolean isBeforeShow(){
        List<TrackPart> trackParts=null;
        if(viewType==ViewType.TEXT){
            trackParts=textTracks;
        }else if(viewType==ViewType.STICKER){
            trackParts=stickerTracks;
        }else{
            return false;
        }
        return isShowNextAndBefore(trackParts,true);
    }


    /**
     *
     * 选中项是否为最后一个
     */
    public boolean isNextShow(){
        List<TrackPart> trackParts=null;
        if(viewType==ViewType.TEXT){
            trackParts=textTracks;
        }else if(viewType==ViewType.STICKER){
            trackParts=stickerTracks;
        }else{
            return false;
        }
        return isShowNextAndBefore(trackParts,false);
    }


    /**
     * Returns true only when the selected part is found and is the first element (isBefore) or the
     * last element; it returns false when nothing is selected or the selected part belongs to
     * another list.
     */
    public boolean isShowNextAndBefore(List<TrackPart> trackParts,boolean isBefore){
        for(int i=trackParts.size();i>0;i--){
            TrackPart trackPart=trackParts.get(i-1);
            if(selectTrackPart==trackPart){
                if(isBefore){
                    if(i<=1){
                        return true;
                    }
                }else{
                    if(i>=trackParts.size()){
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected void iniRowHandlerSequence(){

    }

    /**
     * Adds up the heights of whichever row handlers exist and compares the sum with the band above
     * the video mask (viewHeight - videoBgMaskHeight). With a 300 px band and 450 px of rows,
     * minYScroll becomes -150, so rows can scroll up by the overflow. If the rows fit, scrolling
     * is locked at 0 and yScroll is reset.
     */
    @Override
    protected void changeBorderYScroll() {
        float scrollH=0;
        if(musicRowHandler!=null){
            scrollH=scrollH+musicRowHandler.getHeight();
        }
        if(effectRowHandler!=null){
            scrollH=scrollH+effectRowHandler.getHeight();
        }
        if(stickerRowHandler!=null){
            scrollH=scrollH+stickerRowHandler.getHeight();
        }
        if(textRowHandler!=null){
            scrollH=scrollH+textRowHandler.getHeight();
        }
        float border=viewHeight-videoBgMaskHeight;
        maxYScroll=0;
        if(scrollH>border){
            minYScroll=(border-scrollH);
        }else{
            minYScroll=0;
            yScroll = 0;
        }
    }

    /**
     * Converts the fixed sizes to pixels and installs the custom time measure. The measure's
     * pixel/time mapping is proxied back to this view, so the ruler follows the current zoom.
     */
    public void iniView(){
        dip4=DisplayUtil.dip2px(getContext(),dip4);
        videoBgMaskHeight=DisplayUtil.dip2px(getContext(),65);
        rowHeight=DisplayUtil.dip2px(getContext(),45);
        bgPaint.setColor(Color.parseColor("#f4f4f4"));
        trackTimeMeasure=new MyTrackTimeMeasure();
        ((MyTrackTimeMeasure)trackTimeMeasure).setTop(false);
        trackTimeMeasure.setProxy(new TimeRuler.TimeMapper() {
            @Override
            public long pix2time(double pixX) {
                return StarVideoUMultipleTracksView.this.pix2time(pixX);
            }

            @Override
            public double time2pix(double time) {
                return StarVideoUMultipleTracksView.this.time2pix(time);
            }
        });
    }


    @Override
    protected void finishMoveVideoTrack(float step) {
        super.finishMoveVideoTrack(step);
        // After the base class finishes moving the video track, the selected attachment is
        // scrolled back to the target row position.
        moveToSelectPart();
    }


    //没有视频片段时不创建轨道
    @Override
    public void iniTracks(VideoProject videoProject) {
        if(videoProject==null){
            return;
        }
        int videoCount=videoProject.getVideoPartCount();
        if(videoCount==0){
            return;
        }
        super.iniTracks(videoProject);
    }

    @Override
    protected void drawCentreLine(Canvas canvas) {
        canvas.drawLine(canvas.getWidth()/2f,getVideoTrackTopPadding()-dip4,canvas.getWidth()/2f,
                getVideoTrackTopPadding()+TracksConfig.getItemHeight()+dip4,centreLinePaint);
    }

    @Override
    protected float getVideoTrackTopPadding() {
        return viewHeight-TracksConfig.getItemHeight()-DisplayUtil.sp2px(getContext(),18);
    }

    public boolean isSelectPart(){
        return (selectTrackPart!=null);
    }

    public Part getSelectTrackPart(){
        if(selectTrackPart!=null){
            return selectTrackPart.getPart();
        }
        return null;
    }

    public TrackPart getSelectTrack(){
        if(selectTrackPart!=null){
            return selectTrackPart;
        }
        return null;
    }


    @Override
    public void setProgress(long progress) {
        super.setProgress(progress);
    }

    /**
     * Looks for the video track under the centre line (xScroll) at the track's vertical middle.
     * Time to the track's right edge and time from its padded left edge are both converted to
     * milliseconds through the track's pxTimeScale. Cutting is allowed only when both exceed the
     * part's minTime. At scale 100, with 150 px on the left and 250 px on the right, the sides are
     * 1500 and 2500 ms, so a 1000 ms minimum allows a cut. Only the first matching track is
     * checked, and nothing is reported when the centre lies inside the left padding.
     */
    @Override
    protected void testCutEnable() {
        for (VideoPartTrack trackPart : videoTracks) {
            float topValue = trackPart.getTopValue();
            boolean beTestSelect=trackPart.selectTrackPart((float) this.xScroll, topValue + trackPart.getTrackHeight() / 2f);
            if (beTestSelect) {
                double leftHalfValue = trackPart.getRightValue()-this.xScroll;
                double trackLen=leftHalfValue/trackPart.getPxTimeScale();

                double rightHalfValue=(this.xScroll-(trackPart.getLeftValue()+trackPart.getLeftPadding()));
                rightHalfValue=(rightHalfValue/trackPart.getPxTimeScale())*1000;

                if (!(this.xScroll < (trackPart.getLeftValue()+trackPart.getLeftPadding()))) {

                    long minTime = trackPart.getVideoPart().getMinTime();

                    boolean cutenable = rightHalfValue>minTime&&
                            trackLen*1000>minTime;

                    if(tracksListener!=null) {
                        tracksListener.changeCutEnable(cutenable);
                    }
                }
                return;
            }
        }
    }

    @Override
    public void moveToSelectPart(){
        if(selectTrackPart!=null&&!(selectTrackPart instanceof  VideoPartTrack)) {
            if(selectTrackPart instanceof TransitionTrackPart){
                return;
            }

            double topPadding=(float)(selectTrackPart.getTopValue()-yScroll);
            double itemYTop=(viewHeight-videoBgMaskHeight-selectTrackPart.getTrackHeight())/2f-selectTrackPart.getTrackHeight();

            double diff=topPadding-itemYTop;

            if(Math.abs(diff)>scrollMoveLimit){
                scrollTracksBy(0, diff,300);
            }else{
                scrollTracksBy(0, diff);
                this.invalidate();
            }


        }
    }

    @Override
    public void release() {
        super.release();
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    //恢复保存的缩放比例
    public void setPxTimeScale(){
        if(StarVideoConfig.savePxTimeScale!=0){
            pxTimeScale=StarVideoConfig.savePxTimeScale;
        }
    }


    //保存缩放比例
    public void savePxTimeScale(){

        StarVideoConfig.savePxTimeScale=pxTimeScale;
    }


    /**
     * Sets the ruler height from twice the view height less 9 sp and 4 dp, and places the
     * background mask videoBgMaskHeight above the bottom. Music rows are centred, by a 48 dp
     * height, in the space above the video strip; other rows sit one rowHeight above the mask. Row
     * handlers are then rebuilt, so viewType must already be set.
     */
    public void setViewHeight(int viewHeight){
        this.viewHeight=viewHeight;
        ((MyTrackTimeMeasure)trackTimeMeasure).setHeight(viewHeight*2f-
                DisplayUtil.sp2px(getContext(),9)-DisplayUtil.dip2px(getContext(),4));
        //预设背景高度
        bgTopPadding=viewHeight-videoBgMaskHeight;
        if(viewType==ViewType.MUSIC){
            rowTopPadding=(int)(getVideoTrackTopPadding()/2f-
                    DisplayUtil.dip2px(getContext(),48)/2f);
        }else{
            rowTopPadding=Math.round(bgTopPadding-rowHeight);
        }

        createTrackRowHandlers();
    }


    //更新所有轨道
    public void updateAllPart(){
        createStickerTracks();
        createMusicTracks();
        createEffectTracks();
        trackTimeMeasure.update(pxTimeScale,trackWidth,
                videoProject.getDuration());
    }



    /**
     * Only records the kind; the rows reflect it after the next setViewHeight or track rebuild.
     */
    public void setViewType(ViewType viewType){
        this.viewType=viewType;
    }

    @Override
    protected AddPartButton createAddPartButton() {
        return new MyAddPartButton(false);
    }

    @Override
    protected VideoPartTrack createVideoTrackPartHolder(VideoPart videoPart) {
        MyVideoTrackPartHolder myVideoPartTrackHolder=new MyVideoTrackPartHolder(){
            @Override
            protected TransitionTrackPart createTransTrack() {
                return null;
            }
        };
        int index=videoProject.getVideoParts().indexOf(videoPart);
        if(index==0){
            myVideoPartTrackHolder.setHideTrans(true);
        }

        //修改缩放比例的绑定
        myVideoPartTrackHolder.setPxTimeScale(pxTimeScale);

        myVideoPartTrackHolder.setVideoPart(videoPart);
        myVideoPartTrackHolder.update();

        // A 4 dp padding serves as both the default left padding and the small padding.
        int padding=DisplayUtil.dip2px(getContext(),4);
        myVideoPartTrackHolder.setLeftDefaultPadding(padding);
        myVideoPartTrackHolder.setSmallPadding(padding);


        return myVideoPartTrackHolder;
    }


    @Override
    protected TrackPart createEffectTrackPartHolder(Part effectPart) {
        if(viewType==ViewType.EFFECT) {
            return super.createEffectTrackPartHolder(effectPart);
        }else{
            return null;
        }
    }

    @Override
    protected TrackLayout createEffectRowHandler(List<TrackPart> trackParts) {
        return null;
    }

    @Override
    protected TrackPart createMusicTrackPartHolder(MusicTrackPart musicTrackPart) {
        if(viewType==ViewType.MUSIC) {
            MyMusicTrackPart myTrackPart = new MyMusicTrackPart();
            myTrackPart.setPxTimeScale(pxTimeScale);
            myTrackPart.setPart(musicTrackPart);
            myTrackPart.update();
            myTrackPart.setSmall(false);
            return myTrackPart;
        }else{
            return null;
        }
    }

    @Override
    protected TrackLayout createMusicRowHandler(List<TrackPart> trackParts) {
        if(viewType==ViewType.MUSIC) {
            TrackLayout trackRow = new SingleRowLayout(trackParts);
            trackRow.setLineHeight(DisplayUtil.dip2px(getContext(),45));
            trackRow.setTopMagin(rowTopPadding);
            return trackRow;
        }else{
            return null;
        }
    }

    @Override
    protected TrackPart createStickerTrackPartHolder(VideoSticker videoSticker) {
        if(viewType==ViewType.STICKER) {
            MyStickerTrackPart myTrackPart = new MyStickerTrackPart();
            myTrackPart.setPxTimeScale(pxTimeScale);
            myTrackPart.setPart(videoSticker);
            myTrackPart.setSmall(false);
            myTrackPart.update();
            return myTrackPart;
        }else{
            return null;
        }
    }

    @Override
    protected TrackLayout createStickerRowHandler(List<TrackPart> trackParts) {
        if(viewType==ViewType.STICKER) {
            MyTrackPartRowHandler trackRow = new MyTrackPartRowHandler(trackParts);
            trackRow.setLineHeight(DisplayUtil.dip2px(getContext(),45));
            trackRow.setTopMagin(rowTopPadding);
            return trackRow;
        }else{
            return null;
        }
    }

    @Override
    protected TrackPart createTextTrackPartHolder(AnimTextSticker videoAnimTextSticker) {
        if(viewType==ViewType.TEXT) {
            MyTextTrackPart myTrackPart = new MyTextTrackPart();
            myTrackPart.setPxTimeScale(pxTimeScale);
            myTrackPart.setPart(videoAnimTextSticker);
            myTrackPart.update();
            myTrackPart.setSmall(false);
            return myTrackPart;
        }else{
            return null;
        }
    }

    @Override
    protected TrackLayout createTextRowHandler(List<TrackPart> trackParts) {
        if(viewType==ViewType.TEXT) {
            MyTrackPartRowHandler trackRow = new MyTrackPartRowHandler(trackParts);
            trackRow.setLineHeight(DisplayUtil.dip2px(getContext(), 45));
            trackRow.setTopMagin(rowTopPadding);
            return trackRow;
        }else{
            return null;
        }
    }



    @Override
    protected void startMoveVideoTrack(VideoPartTrack videoTrack, float startVal) {
        if(isCanMave()) {
            tracksListener.onCancelSelect();
            super.startMoveVideoTrack(videoTrack, startVal);
        }
    }


    public boolean isCanMave(){

        return false;

    }


    /**
     * Clears the current selection first, then walks a copy of musicTracks and selects the first
     * track whose part is the same object. It redraws even when nothing matches, leaving nothing
     * selected.
     */
    public void selectMusic(Part musicPart){
        unSelectPart();
        //复制列表后遍历
        ArrayList<TrackPart> newTracks=new ArrayList<TrackPart>(musicTracks);
        for(TrackPart track:newTracks){
            if(track.getPart()==musicPart){
                selectTrackPart=track;
                selectTrackPart.setSelect(true);
                break;
            }
        }
        invalidate();
    }


    /**
     * Only MUSIC, TEXT, STICKER and EFFECT make the factories above build parts; any other value
     * leaves the attachment rows empty.
     */
    public enum ViewType{

        MUSIC,

        TEXT,

        /**
         * 贴纸
         */
        STICKER,

        EFFECT,

        NO_PART,

        NO_PART_USER_TRANS;



    }







}
