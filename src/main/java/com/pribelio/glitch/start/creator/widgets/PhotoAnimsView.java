/*
 * Panel that lists photo animations in a horizontal list for one video part, with a back button
 * and a select-all toggle. The constructor stores the part and project and inflates the layout. If
 * the part already uses an animator, the adapter entry matching its animation builder's class is
 * preselected. The toggle only flips isSelectAll and its icon, and callers read the flag.
 * Animation choices reach the listener given to setListener.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.PhotoAnimManager;
import com.pribelio.glitch.start.creator.utils.DivisionItemDecoration;
import com.pribelio.glitch.start.creator.widgets.adapters.PhotoAnimsAdapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 图片动画界面
 */
public class PhotoAnimsView extends FrameLayout {

    private Handler handler = new Handler();
    private VideoPart videoPart;
    private boolean isAllPartChange = false;

    private boolean isSelectAll;

    private ImageView imageSelectPhoto;
    private LinearLayout selectAllPhoto;

    private RecyclerView recyclerView;
    private PhotoAnimsAdapter adapter;

    private VideoProject videoProject;

    public PhotoAnimsView(Context context, VideoPart videoPart, VideoProject project) {
        super(context);
        this.videoProject = project;
        this.videoPart = videoPart;
        iniView();
    }

    /**
     * 初始化view
     */
    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_anims"), this, true);

        selectAllPhoto = (LinearLayout) findViewById(IdController.getIntid("select_all_photo"));
        imageSelectPhoto = (ImageView) findViewById(IdController.getIntid("img_photo_select"));

        recyclerView = (RecyclerView) findViewById(IdController.getIntid("recycler_view"));
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(lm);
        // Puts 13 dp of space between list items.
        recyclerView.addItemDecoration(new DivisionItemDecoration(DisplayUtil.dpToPx(getContext(), 13.0F), 0));
        adapter = new PhotoAnimsAdapter(getContext());
        recyclerView.setAdapter(adapter);
        if (videoPart.isUseAnimators()) {
            PhotoAnimManager anm = PhotoAnimManager.getInstance(getContext());
            // Matches by the builder's class, not by instance, so any part using that animation
            // type selects the same entry.
            adapter.setSelectedPos(anm.getIndexOf(videoPart.getVideoAnimBuilder().getClass()));
        }
        imageSelectPhoto.setOnClickListener(v-> {
            // Only the flag and its icon change here; nothing is applied to other parts until a
            // caller reads isSelectAll.
            isSelectAll = !isSelectAll;
            imageSelectPhoto.setImageResource(isSelectAll ? IdController.getIntmipmap("img_choose") : IdController.getIntmipmap("img_notchoose"));
        });
    }

    /**
     * 返回视频片段
     */
    public VideoPart getVideoPart() {
        return videoPart;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    /**
     * 设置监听器
     */
    public void setListener(PhotoAnimsAdapter.PhotoAnimsAdapterListener listener) {
        adapter.setListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Sends clicks only to the back button; the panel itself gets no click listener.
        findViewById(IdController.getIntid("btn_back")).setOnClickListener(listener);
    }

    /**
     * 更新
     */
    public void update() {
        // Forces the list to rebind, e.g. after the part's animation changed.
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
