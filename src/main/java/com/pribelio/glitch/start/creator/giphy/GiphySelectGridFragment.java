/*
 * Shows the GIPHY sticker picker as a five-column grid backed by a GiphyStickerSelectAdapter fed
 * from a GiphyAssetsManager. initData has to supply the manager before onCreateView, which passes
 * it to the adapter and later uses it to resolve clicked items. Clicks are forwarded to the
 * listener set through setOnTemplateIconItemClickListener when one is present. After each view
 * setup, search click or delete, the placeholder text and logo are shown only while the adapter
 * holds one item or fewer. clearBitmapMemory releases the adapter and detaches it from the grid.
 */
package com.pribelio.glitch.start.creator.giphy;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedex.proads.giphy.resources.GiphyAssetsManager;
import com.obmedex.proads.giphy.widgets.adpter.GiphyStickerSelectAdapter;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.LatticeItemDecoration;
import com.pribelio.glitch.start.creator.widgets.StickerSelectGridFragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class GiphySelectGridFragment extends Fragment {
    private GiphyAssetsManager manager;
    private RecyclerView recyclerView;
    private GiphyStickerSelectAdapter adapter;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private TextView diy_txt;
    private ImageView giphy_logo;

    public enum MusicType {
        GIPHY
    }

    /**
     * After this runs, adapter is null, so removeDataGiphySticker does nothing until onCreateView
     * builds a new adapter.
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

    public void initData(GiphyAssetsManager giphyAssetsManager) {
        manager = giphyAssetsManager;
        // giphyAssetsManager is dereferenced here, so a null argument throws.
        Log.i("manager", "initData: " + giphyAssetsManager.getCount());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(IdController.getIntlayout("giphy_sticker_grid_fragment"), container, false);
        recyclerView = (RecyclerView) rootView.findViewById(IdController.getIntid("recycler_view"));

        diy_txt = (TextView) rootView.findViewById(IdController.getIntid("giphy_txt"));
        giphy_logo = rootView.findViewById(IdController.getIntid("giphy_logo"));

        // The column count 5 is repeated in the item decoration below; the two must match for the
        // spacing to line up.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new GiphyStickerSelectAdapter(getContext());
        adapter.setSelectViewHolder(manager);
        // The 6 dp gap is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new LatticeItemDecoration(DisplayUtil.dip2px(getContext(), 6.0F), 5));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GiphyStickerSelectAdapter.OnItemClickListener() {

            @Override
            public void onGiphySearchClick() {
                if (listener != null) {
                    listener.onGiphySearchClick();
                }
                // A count above one hides the empty-state text and logo; otherwise both are shown.
                // The same rule is repeated after deletes and at the end of view setup.
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemClick(int position) {
                if (listener != null) {
                    // Adapter positions are one ahead of manager indexes, so position 1 maps to
                    // resource 0.
                    listener.onTemplateIconItemClick(manager.getRes(position - 1));
                }

            }

            @Override
            public void onItemDelBtnClick(int position) {
                if (listener != null) {
                    listener.onItemDelBtnClick(position);
                }
                if (adapter.getItemCount() > 1) {
                    diy_txt.setVisibility(View.GONE);
                    giphy_logo.setVisibility(View.GONE);
                } else {
                    diy_txt.setVisibility(View.VISIBLE);
                    giphy_logo.setVisibility(View.VISIBLE);
                }
            }
        });

        if (adapter.getItemCount() > 1) {
            diy_txt.setVisibility(View.GONE);
            giphy_logo.setVisibility(View.GONE);
        } else {
            diy_txt.setVisibility(View.VISIBLE);
            giphy_logo.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * Forwards a removal to the adapter; it is a no-op before the view is created or after
     * clearBitmapMemory.
     */
    public void removeDataGiphySticker(int id) {
        if (adapter != null) {
            adapter.removeData(id);
        }
    }


    public void setOnTemplateIconItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener l) {
        listener = l;
    }
}
