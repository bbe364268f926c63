/*
 * Builds a four-column grid of sticker icons from a VideoStickerManager and reports the tapped
 * item to a listener. initData must be called before the view is created, because onCreateView
 * passes the stored manager to the adapter, and the click handler resolves positions through that
 * same manager. The listener can be set at any time, since it is read again on each click.
 * onDestroy releases the adapter and detaches it from the RecyclerView.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.VideoStickerManager;
import com.pribelio.glitch.start.creator.widgets.adapters.StickerSelectAdapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.resource.WBRes;

public class StickerSelectGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private StickerSelectAdapter adapter;
    private VideoStickerManager manager;
    private OnStickerIconItemClickListener listener;


    /**
     * Clears the adapter's content before dropping the reference, then detaches the adapter so the
     * RecyclerView no longer points at it. Both steps are null-guarded, so calling this before
     * onCreateView or a second time does not throw.
     */
    public void clearBitmapMemory() {
        if (adapter != null) {
            adapter.clearAll();
        }
        adapter = null;

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }

    }

    public void initData(VideoStickerManager manager) {
        this.manager = manager;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(IdController.getIntlayout("sticker_grid_fragment"), container, false);

        recyclerView = root.findViewById(IdController.getIntid("recycler_view"));

        GridLayoutManager mMgr = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(mMgr);

        adapter = new StickerSelectAdapter(getContext(), manager);
        recyclerView.setAdapter(adapter);

        // Maps the grid position directly to manager.getRes(position), so the adapter's item order
        // must match the manager's order. Only onTemplateIconItemClick is fired from this grid;
        // the other listener methods are left to other callers.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onTemplateIconItemClick(manager.getRes(position));
                }
            }
        });

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        clearBitmapMemory();

    }


    public void setOnTemplateIconItemClickListener(OnStickerIconItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnStickerIconItemClickListener {

        void onTemplateIconItemClick(WBRes res);

        void onGiphySearchClick();

        void onItemAddClick();

        void onItemDelBtnClick(int position);
    }

}
