/*
 * Shows a background colour panel made of an 8-column grid of colours backed by BgColorAdapter,
 * plus a back button. The constructor inflates the layout and creates the adapter, so
 * setBgListener and setBackOnClickListener can be called right after construction.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.adapters.BgColorAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.OnClickResListener;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VideoBgViiew extends FrameLayout {
    private RecyclerView recyclerView;
    private BgColorAdapter bgAdapter;
    private OnClickResListener resListener;
    private FrameLayout back;

    public VideoBgViiew(Context context) {
        super(context);
        initView();
    }

    private void buildBgView(){
        // Eight colour swatches are placed per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 8);
        recyclerView.setLayoutManager(layoutManager);

        bgAdapter = new BgColorAdapter(getContext());
        recyclerView.setAdapter(bgAdapter);
    }

    private  void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_video_bg"), this, true);
        recyclerView=(RecyclerView) findViewById(IdController.getIntid("recycler_view"));
        back=(FrameLayout) findViewById(IdController.getIntid("btn_back"));
        buildBgView();
    }

    public void setBackOnClickListener(OnClickListener listener){
        back.setOnClickListener(listener);
    }

    /**
     * A null listener is stored but not passed on, so the adapter keeps whatever listener it had
     * before.
     */
    public void setBgListener(OnClickResListener listener) {
        resListener = listener;
        if (null != resListener){
            bgAdapter.setBgListener(resListener);
        }
    }
}
