/*
 * Lists every gallery entry that QueryAllFolder.getAllGallery returns in a three-column grid,
 * built once when onCreateView runs initViews. The listener given to newInstance goes straight to
 * the adapter through setOnClickItemFolder, so the adapter's callbacks reach that caller and not
 * this fragment's own empty implementations.
 */
package com.pribelio.glitch.start.creator.framgent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.generals.QueryAllFolder;
import com.pribelio.glitch.start.creator.modelss.PictureFacer;
import com.pribelio.glitch.start.creator.widgets.adapters.AllFileAdapter;

import java.util.ArrayList;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

public class AllFileFragment extends BaseFragment
        implements AllFileAdapter.AllAdapterListener {
    private AllFileAdapter.AllAdapterListener allAdapterListener;
    private RecyclerView rvAll;
    public ArrayList<PictureFacer> mListAllFile;
    public AllFileAdapter allFileAdapter;
    /**
     * Creates the fragment with its adapter listener. The listener is kept only in a field, so it
     * has to be supplied here before onCreateView runs initViews.
     */
    public static AllFileFragment newInstance(AllFileAdapter.AllAdapterListener transferListener) {
        AllFileFragment fragment = new AllFileFragment();
        fragment.allAdapterListener = transferListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_office, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View mView){
        rvAll = mView.findViewById(R.id.gv_all_file);
        mListAllFile = new ArrayList<>();
        // The empty list made just above is replaced by the query's result, and the adapter is
        // built on that returned list.
        mListAllFile = QueryAllFolder.getAllGallery(getActivity());
        allFileAdapter = new AllFileAdapter(getActivity(), mListAllFile);
        allFileAdapter.setOnClickItemFolder(allAdapterListener);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        rvAll.setLayoutManager(gridLayoutManager);
        rvAll.setAdapter(allFileAdapter);
        allFileAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVideoCut(int position, VideoItemInfo videoItemInfo) {
    }

    @Override
    public void onPlayVideo(int position) {
    }

    @Override
    public void onSelect(int position) {

    }

}
