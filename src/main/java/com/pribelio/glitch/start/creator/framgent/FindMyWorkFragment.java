/*
 * Shows the user's finished videos in a two-column grid and lets the user play, share, delete one
 * or select several to delete. onCreateView only finds the views and clears
 * SysConfig.isWorkIsSelest. The adapter, decoration and listeners are built in initView on the
 * first resume after the host has marked the fragment visible, and the adapter then loads through
 * its own getData. SysConfig.WORK_IS_REF lets other code ask for a reload on the next resume, and
 * checkboxState and cancelCheckboxState keep the selection controls in step with
 * VideoManageActivity's select button.
 */
package com.pribelio.glitch.start.creator.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.activity.VideoManageActivity;
import com.pribelio.glitch.start.creator.activity.VideoPlayerActivity;
import com.pribelio.glitch.start.creator.dialog.CustomDialog;
import com.pribelio.glitch.start.creator.widgets.adapters.WorkAdapter;

import java.io.File;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class FindMyWorkFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayout noData;
    private WorkAdapter draftAdapter;
    private TextView tvNoData;
    private View delLayout;
    private GridLayoutManager layoutManager;
    private View selectlLayout;
    private View controlLayout;
    private View cancelLayout;
    /**
     * The host's select button: every item checked, or, when all are, selection mode left.
     */
    @Override
    public void selectAllCheck(){
        if (draftAdapter.isSelectAll()) {
            cancelCheckboxState();
        } else {
            draftAdapter.selecAll();
            checkboxState();
        }
    }
    
    /**
     * Leaves selection mode: hides the host's select button and the control bar, and clears the
     * adapter's checkboxes. The cast needs the activity to be a VideoManageActivity.
     */
    private void cancelCheckboxState(){
        ((VideoManageActivity)getActivity()).setSelectVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        draftAdapter.cancelCheckbox();
    }
    /**
     * Shows the selection controls and labels the host button cancel when every item is selected
     * and select all otherwise, so the label names what selectAllCheck does next.
     */
    private void checkboxState(){
        ((VideoManageActivity)getActivity()).setSelectVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        if(draftAdapter.isSelectAll()){
            ((VideoManageActivity)getActivity()).setSelectText(getResources().getString(R.string.cancel));
        }else{
            ((VideoManageActivity)getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }
    /**
     * Runs only when both views found in onCreateView exist. It is called from onResume, so
     * draftAdapter stays null until the first visible resume.
     */
    private void initView(){
        if(null!=tvNoData && null!= recyclerView){
            tvNoData.setText(R.string.no_data_work);
            layoutManager = new GridLayoutManager(getContext(), 2);
            // 30dp in pixels. RecyclerItemDecoration halves it, so the bottom and outer edges get
            // 15dp.
            int margin = DisplayUtil.dpToPx(getContext(), 30);
            draftAdapter = new WorkAdapter(getContext(),layoutManager);
            recyclerView.addItemDecoration(new FindMyWorkFragment.RecyclerItemDecoration(margin));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(draftAdapter);
            // Checked right after the adapter is created, before getData has loaded anything;
            // onResume checks again after loading.
            refreshNoData();
            draftAdapter.setDraftAdapterListener(new WorkAdapter.DraftAdapterListener() {
                @Override
                public void delVideo(final VideoItemInfo videoItemInfo, final int position) {
                    CustomDialog customDialog = new CustomDialog(getContext());
                    customDialog.setTitle(getResources().getString(R.string.delete_the_work));
                    customDialog.setContent(getResources().getString(R.string.my_work_delete_hint));
                    customDialog.setDelete(getResources().getString(R.string.delete));
                    customDialog.show();
                    customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener(){
                        @Override
                        public void onClickLeft(View view) {
                            customDialog.dismiss();
                        }
                        @Override
                        public void onClickRight(View view) {
                            // Deletes the single video at the callback's position and rechecks the
                            // empty view, then dismisses the dialog.
                            draftAdapter.delProjectWorks(videoItemInfo,position);
                            refreshNoData();
                            customDialog.dismiss();
                        }
                    });
                }

                @Override
                public void playVideo(VideoItemInfo videoItemInfo) {
                    // The path and the name go to the player under CONSTANTS_URI and
                    // CONSTANTS_NAME_VIDEO, with the NEW_TASK and CLEAR_TOP flags set.
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    intent.putExtra("CONSTANTS_URI", videoItemInfo.getPath());
                    intent.putExtra("CONSTANTS_NAME_VIDEO", videoItemInfo.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

                @Override
                public void shareVideo(VideoItemInfo videoItemInfo) {
                    try {
                        File file = new File(videoItemInfo.getPath());
                        // The authority is the package name plus .provider and has to match a
                        // FileProvider the app declares. getUriForFile throws for files outside
                        // that provider's configured paths, and that error, or a missing share
                        // target, is caught and printed.
                        Uri shareFileUri = FileProvider.getUriForFile(    getActivity(),
                                getActivity().getPackageName() + ".provider", file);

                        Intent share_it = new Intent(Intent.ACTION_SEND);
                        share_it.setType("video/*");
                        share_it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        share_it.putExtra(Intent.EXTRA_STREAM, shareFileUri);
                        startActivity(share_it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onClickItem(VideoItemInfo videoItemInfo) {
                    // Taps change selection only while SysConfig.isWorkIsSelest is true. The
                    // adapter's checkCheckbox result then picks between showing the controls and
                    // leaving selection mode.
                    if(SysConfig.isWorkIsSelest){

                        if(draftAdapter.checkCheckbox()){
                            checkboxState();
                        }else{
                            cancelCheckboxState();
                        }
                    }
                }

                @Override
                public void onLongClickItem(VideoItemInfo videoItemInfo) {
                    // A long press makes the same choice without checking isWorkIsSelest.
                    if(draftAdapter.checkCheckbox()){
                        checkboxState();
                    }else{
                        cancelCheckboxState();
                    }
                }
            });
            delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog customDialog = new CustomDialog(getContext());
                    customDialog.setTitle(getContext().getString(R.string.delete_the_work));
                    customDialog.setContent(getContext().getString(R.string.delete_the_work_hint));
                    customDialog.setDelete(getResources().getString(R.string.delete));
                    // This bulk-delete dialog also sets the cancel label, and its text is
                    // delete_the_work_hint instead of the single-delete hint.
                    customDialog.setCancel(getResources().getString(R.string.cancel));
                    customDialog.show();
                    customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener(){
                        @Override
                        public void onClickLeft(View view) {
                            customDialog.dismiss();
                        }

                        @Override
                        public void onClickRight(View view) {
                            customDialog.dismiss();
                            // Dismisses first, then deletes every checked video and rechecks the
                            // empty view, which leaves selection mode if nothing remains.
                            draftAdapter.delselectProjectWorks();
                            refreshNoData();
                        }
                    });

                }
            });
            cancelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCheckboxState();
                }
            });
            selectlLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects everything, then refreshes the controls and the host label to match
                    // the new selection.
                    draftAdapter.selecAll();
                    checkboxState();
                }
            });

        }
    }
    

        /**
         * Gives the host its select label: empty outside selection mode, otherwise cancel when all
         * videos are checked and select all when not.
         */
        @Override
    public String getSelectState() {
            if (SysConfig.isWorkIsSelest) {
                return draftAdapter.isSelectAll() ? getResources().getString(R.string.cancel) : getResources().getString(R.string.select_all);
            } else {
                return "";
            }
    }
    private void refreshNoData() {
        // Relies on the adapter's isNoData. When there is no data it shows the empty view and also
        // leaves selection mode.
        if (draftAdapter.isNoData()) {
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        } else {
            noData.setVisibility(View.GONE);
        }
    }
    /**
     * Set false on the first visible resume, so initView and the first load run once per view.
     */
    boolean isOneRun = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_work,container,false);
        SysConfig.isWorkIsSelest = false;
        // Reset here so a recreated view goes through initView again on its next visible resume.
        isOneRun = true;
        recyclerView = view.findViewById(R.id.draft_recycview);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        controlLayout = view.findViewById(R.id.control_layout);
        delLayout = view.findViewById(R.id.del_layout);
        cancelLayout = view.findViewById(R.id.cancel_layout);
        selectlLayout = view.findViewById(R.id.select_layout);
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is built until the host has called setUserVisible(true), so a resume while
        // hidden leaves the fragment without an adapter.
        if(isUserVisible()){
            if(isOneRun) {
                isOneRun = false;
                initView();
                if (draftAdapter != null) {
                    draftAdapter.getData();
                    refreshNoData();
                }
            }
        }

        // The flag is cleared before reloading, so one request causes one reload. If no adapter
        // exists yet, the request is still used up and nothing reloads.
        if(SysConfig.WORK_IS_REF){
            SysConfig.WORK_IS_REF = false;
            if(draftAdapter!=null){
                draftAdapter.getData();
                refreshNoData();
            }
        }
    }


    // spacing for a two-column grid: full space on the outer edge, half on the inner edge
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private float itemSpace;

        public RecyclerItemDecoration(int space) {
            // Integer halving: 90px becomes 45, and 91px also becomes 45. The bottom and outer
            // edge then get 45 and the inner edge (int) 22.5 = 22, so at density 3 the 30dp margin
            // gives the same offsets as 15dp.
            itemSpace = space / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = (int) itemSpace;
            int postion = parent.getChildLayoutPosition(view) % 2;
            switch (postion) {
                case 0:
                    outRect.left = (int) itemSpace;
                    outRect.right = (int) (itemSpace / 2);
                    break;
                case 1:
                    outRect.left = (int) (itemSpace / 2);
                    outRect.right = (int) itemSpace;
                    break;
                default:
                    break;
            }
        }
    }
}
