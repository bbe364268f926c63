/*
 * Draws the timed frame overlays of a video project on top of playback. setVideoProject takes the
 * project's frame part list, playTime stores the current playback time and redraws, and onDraw
 * draws each FramePart whose time range contains that time. createFramePart picks a FramePart
 * class by matching keys in a resource's frame path. It sizes the part from the phone width and
 * this view's current width and height.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.pribelio.glitch.start.creator.application.VideoApplication;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.Part;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.AntMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BatHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.BoneHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Close2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.CloseScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FilmScreenFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.GhostHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.HWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.Open2ScreenFramePart;
import mobi.alriro.ffplayerlib.frame.OpenScreenFramePart;
import mobi.alriro.ffplayerlib.frame.PumpkinHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SkullHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.SpiderMoveHWMaskFramePart;
import mobi.alriro.ffplayerlib.frame.WitchHWMaskFramePart;
import mobi.alriro.ffplayerlib.resource.FrameRes;

/**
 * 绘制边框视图
 */
public class DrawFrameView extends View {

    //所有要绘制的frame
    private List<Part> framePartList;
    /**
     * The playback time last passed to playTime, which onDraw checks ranges against; it is 0 until
     * the first call.
     */
    private long nowTime;
    //videoproject类
    private VideoProject videoProject;

    public DrawFrameView(Context context) {
        super(context);
        iniView();
    }

    public DrawFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    /**
     * 初始化视图
     */
    private void iniView(){
        // Starts empty, so onDraw draws nothing before a project is set.
        framePartList=new ArrayList<Part>();
    }

    /**
     * 创建边框part
     */
    public FramePart createFramePart(FrameRes res, long startTime, long endTime){
        // Keys are checked in order, and the first one found in the path decides the class; the
        // path must contain one of them. "close2_screen" does not contain "close_screen", so those
        // two keys don't shadow each other, and hw_10 is likewise not matched by hw_01.
        FramePart framePart = null;
        String framePath=res.getFramePath();

        if(framePath.contains("close_screen")){
            // getWidth and getHeight give the current laid-out size, so this should run after
            // layout; before layout both are 0.
            framePart = new CloseScreenFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("film_screen")){
            framePart = new FilmScreenFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("close2_screen")){
            framePart = new Close2ScreenFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("open_screen")){
            framePart = new OpenScreenFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("open2_screen")){
            framePart = new Open2ScreenFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_01")){
	    	framePart = new HWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime , getWidth(), getHeight());
        }else if(framePath.contains("hw_02")) {
            framePart = new BatHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_03")) {
            framePart = new SkullHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_04")) {
            framePart = new SpiderHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_05")) {
            framePart = new PumpkinHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_06")) {
            framePart = new BoneHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_07")) {
            framePart = new SpiderMoveHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_08")) {
            framePart = new AntMoveHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_09")) {
            framePart = new WitchHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }else if(framePath.contains("hw_10")) {
            framePart = new GhostHWMaskFramePart(VideoApplication.PhoneWidth(), startTime, endTime, getWidth(), getHeight());
        }
        // The full frame path is stored on the part as well as used to pick its class.
        framePart.setPath(framePath);
        return framePart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Parts that are not FrameParts are skipped, and a frame part is drawn only while its
        // range contains nowTime, so outside every range nothing is drawn.
        for (Part p : framePartList) {
            if (p instanceof FramePart) {
                if (p.contains(nowTime)) {
                    ((FramePart) p).draw(canvas, nowTime);
                }
            }
        }
    }

    /**
     * 传入当前播放时间，因播放时间一直保持刷新，所以，直接invalidate刷新;
     */
    public void playTime(long time){
        // Each call redraws, so calling this on every playback tick keeps the overlay in step with
        // the video.
        nowTime=time;
        invalidate();
    }

    /**
     * 释放
     */
    public void release(){
    }

    /**
     * Replaces the drawn list with the project's frame parts. createFramePart only returns a part
     * and does not add it here, so a new part is drawn only once it is in the list the project
     * returns.
     */
    public void setVideoProject(VideoProject videoProject) {
        this.videoProject = videoProject;
        this.framePartList=videoProject.getFrameParts();
    }
}
