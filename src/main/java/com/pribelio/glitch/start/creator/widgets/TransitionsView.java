/*
 * Builds a panel with a horizontal list of transition styles for the cut in front of one video
 * part. Picking a style in the list stores it, writes a VideoTransition onto this part's head and
 * onto the previous part's end in the project, sets the changed flag and notifies the listener. At
 * construction the list preselects the style of any existing head transition. isCanRemove turns
 * true 2000 ms later via a Handler post.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.TransManager;
import com.pribelio.glitch.start.creator.widgets.adapters.TransAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.MediaPlayerController;
import mobi.alriro.ffplayerlib.core.VideoDecoder;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.TransRes;

public class TransitionsView extends FrameLayout {
    private VideoPart videoPart;
    private RecyclerView recyclerView;
    private Handler handler = new Handler();
    /**
     * Starts false and is set true by the delayed runnable in iniView; callers can also overwrite
     * it directly.
     */
    private boolean isCanRemove=false;
    private boolean isOnPause = false;
    private TransAdapter transAdapter;
    private TransitionsViewListener listener;

    private TransRes selectTransRes;

    /**
     * Set true whenever the user picks a transition. It is only reset through setChangeTrans, not
     * by cancelTransition.
     */
    private boolean isChangeTrans;
    private VideoProject videoProject;

    public boolean isCanRemove() {
        return isCanRemove;
    }

    public void setCanRemove(boolean canRemove) {
        isCanRemove = canRemove;
    }

    public boolean isOnPause() {
        return isOnPause;
    }

    public void setOnPause(boolean onPause) {
        isOnPause = onPause;
    }

    public int getSelectPos() {
        return transAdapter.getSelectedPos();
    }

    public void setSelectTransRes(TransRes selectTransRes) {
        this.selectTransRes = selectTransRes;
    }

    public void cancelSelectTransition(){
        transAdapter.setSelectedPos(-1);
    }

    public TransitionsView(Context context, VideoPart videoPart, VideoProject videoProject) {
        super(context);
        this.videoProject=videoProject;
        this.videoPart = videoPart;

        // Prefills the current selection from an existing head transition; the same icon path is
        // used for both the selected icon and the normal icon.
        if (videoPart.getHeadTransition()!=null){
            selectTransRes=new TransRes();
            selectTransRes.setSelectedIconPath(videoPart.getHeadTransition().getIconPath());
            selectTransRes.setIconFileName(videoPart.getHeadTransition().getIconPath());
            selectTransRes.setVideoTransType(videoPart.getHeadTransition().getType());
        }

        iniView();
    }

    public VideoPart getVideoPart() {
        return videoPart;
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_transitions"), this, true);
        recyclerView = (RecyclerView) findViewById(IdController.getIntid("recycler_view"));
        // Orientation 0 is horizontal, and the list is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));//横向
        transAdapter = new TransAdapter(getContext());
        recyclerView.setAdapter(transAdapter);
        // The order is: remember the pick, apply it to the project, flag the change, then notify
        // the listener, so the listener sees a project that is already updated.
        transAdapter.setListener((transRes)->{
            selectTransRes=transRes;
            setTransToPart(videoPart,transRes);
            isChangeTrans=true;

            if (listener!=null){
                listener.changeTrans(transRes);
            }
        });

        int selectPos=0;
        VideoTransition transition=videoPart.getHeadTransition();
        if (transition!=null){
            VideoTransition.TransitionType transitionType=transition.getType();
            TransManager transManager=TransManager.getInstance(getContext());
            // The match relies on TransRes.equals against a probe that carries only the transition
            // type. If nothing matches, selectPos stays 0.
            for (int i = 0; i <transManager.getCount() ; i++) {
                TransRes transRes= (TransRes) transManager.getRes(i);
                TransRes typeProbe=new TransRes();
                typeProbe.setVideoTransType(transitionType);
                if (transRes.equals(typeProbe)){
                    selectPos = i;
                    break;
                }
            }
            transAdapter.setSelectedPos(selectPos);
        }

        // The flag turns true 2000 ms after the view is built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCanRemove=true;
            }
        },2000);

    }

    /**
     * Links the chosen transition to both sides of one cut: this part's head and the end of the
     * part before it. For a non-NONE type, nothing changes when getVideoPart returns null for
     * index-1.
     */
    private void setTransToPart(VideoPart videoPart, TransRes transRes){
        VideoTransition.TransitionType type=transRes.getVideoTransType();

        int index=videoProject.indexOfVideoPart(videoPart);
        VideoPart beforeVideoPart=videoProject.getVideoPart(index-1);

        if (type != VideoTransition.TransitionType.NONE) {

            if (beforeVideoPart != null) {
                // 查看加转场的part与前面的part源视频是否为同一个，并将前面的视频的源 置为 一个新的VideoDecoder
                if (beforeVideoPart.getVideoSource() != null
                        && beforeVideoPart.getVideoSource() == videoPart.getVideoSource()) {
                    MediaPlayerController playerController=videoPart.getVideoSource();
                    if(playerController instanceof  VideoDecoder){
                        VideoDecoder videoDecoder= (VideoDecoder) playerController;
                        beforeVideoPart.replaceVideoSource(videoDecoder.clone());
                    }

                }

                VideoTransition vt = new VideoTransition(type);
                vt.setIconPath(transRes.getIconFileName());
                vt.setSelectIconPath(transRes.getSelectedIconPath());
                videoPart.setHeadTransition(vt);

                // The same VideoTransition instance is set on both parts, so a later change to it
                // affects both sides.
                beforeVideoPart.setEndTransition(vt,videoProject.isSizeSupported2());
            }
        }else{
            // Picking NONE clears both sides of the cut.
            if (beforeVideoPart != null)
                beforeVideoPart.setEndTransition(null,videoProject.isSizeSupported2());
            videoPart.setHeadTransition(null);
        }

    }

    /**
     * Clears the transition on both sides of the cut and selects row 0. selectTransRes and
     * isChangeTrans are left as they were.
     */
    public void cancelTransition(){
        int index=videoProject.indexOfVideoPart(videoPart);
        VideoPart beforeVideoPart=videoProject.getVideoPart(index-1);

        if (beforeVideoPart != null)
            beforeVideoPart.setEndTransition(null,videoProject.isSizeSupported2());
        videoPart.setHeadTransition(null);

        transAdapter.setSelectedPos(0);
    }

    public boolean isChangeTrans() {
        return isChangeTrans;
    }

    public void setChangeTrans(boolean changeTrans) {
        isChangeTrans = changeTrans;
    }

    public void setListener(TransitionsViewListener listener) {
        this.listener = listener;
    }

    public void setCanClick(boolean canClick){
        transAdapter.setCanClick(canClick);
    }

    /**
     * The listener is attached to the btn_hide child rather than to this view itself.
     */
    @Override
    public void setOnClickListener(OnClickListener listener){
        findViewById(IdController.getIntid("btn_hide")).setOnClickListener(listener);
    }

    public TransRes getSelectTransRes() {
        return selectTransRes;
    }

    public interface TransitionsViewListener{
        void changeTrans(TransRes transRes);
    }

    public void update(){
        if(transAdapter != null){
            transAdapter.notifyDataSetChanged();
        }
    }

    public void release(){
        transAdapter.release();

    }
}
