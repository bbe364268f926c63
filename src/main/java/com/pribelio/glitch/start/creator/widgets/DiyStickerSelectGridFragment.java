/*
 * Shows the user's custom stickers in a five-column grid backed by DiyStickerSelectAdapter, and
 * forwards taps, deletions and add requests to a
 * StickerSelectGridFragment.OnStickerIconItemClickListener. initData must supply the
 * DiyStickerAssetsManager before onCreateView builds the adapter from it. A hint text is shown
 * only while the adapter holds at most one item. The add, remove and clear methods act on the
 * adapter only while it exists.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.resources.DiyStickerAssetsManager;
import com.pribelio.glitch.start.creator.utils.LatticeItemDecoration;
import com.pribelio.glitch.start.creator.widgets.adapters.DiyStickerSelectAdapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class DiyStickerSelectGridFragment extends Fragment {

    private RecyclerView recyclerView;
    private DiyStickerSelectAdapter adapter;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private TextView diy_txt;
    /**
     * Source of sticker resources; the adapter is built from it and taps are resolved through its
     * getRes.
     */
    private DiyStickerAssetsManager manager;

    public DiyStickerSelectGridFragment() {
    }

    /**
     * Call before the view is created, because onCreateView hands this manager to the adapter.
     */
    public void initData(DiyStickerAssetsManager manager){
        this.manager = manager;
    }

    /**
     * Does nothing before onCreateView or after clearBitmapMemory, since the adapter is null then.
     */
    public void addDataDiySticker(){
        if (adapter!= null)
            adapter.addData();
    }
    public void removeDataDiySticker(int id){
        if (adapter!= null)
            adapter.removeData(id);
    }
    /**
     * Empties the adapter and detaches it from the grid; later add and remove calls are ignored
     * until the view is created again.
     */
    public void clearBitmapMemory(){
        if (adapter!= null) {
            adapter.clearAll();

        }
        adapter  = null;
        if (recyclerView  !=null) {
            recyclerView.setAdapter(null);
            recyclerView.removeAllViews();
        }
    }


    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diy_sticker_grid_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        diy_txt = (TextView)view.findViewById(R.id.diy_txt);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing of 6 dp and the same column count, 5, as the layout manager.
        recyclerView.addItemDecoration(new LatticeItemDecoration(DisplayUtil.dip2px(getContext(), 6), 5));
        adapter = new DiyStickerSelectAdapter(getContext(),manager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new DiyStickerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(listener !=null){
                    // Adapter position 0 is not passed on; positions from 1 are shifted down by
                    // one to index the manager's resources.
                    if(position >= 1) {
                        listener.onTemplateIconItemClick(manager.getRes(position - 1));
                    }
                }
            }

            @Override
            public void onItemDelBtnClick(int position) {
                if(listener !=null){
                    listener.onItemDelBtnClick(position);
                }
                // The hint shows only when the adapter has one item or none; the same check runs
                // after a delete, after an add and when the view is created.
                if(adapter.getItemCount() >1){
                    diy_txt.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemAddClick() {
                if(listener !=null){
                    listener.onItemAddClick();
                }
                if(adapter.getItemCount() >1){
                    diy_txt.setVisibility(View.GONE);
                }else{
                    diy_txt.setVisibility(View.VISIBLE);
                }
            }
        });

        if(adapter.getItemCount() >1){
            diy_txt.setVisibility(View.GONE);
        }else{
            diy_txt.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Each callback checks this for null and skips the forward when it is unset.
     */
    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener){
        this.listener = listener;
    }
}
