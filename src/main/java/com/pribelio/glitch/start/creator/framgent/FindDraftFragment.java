/*
 * Shows the saved project drafts in a two-column grid and lets the user open them, delete them or
 * select several. onCreateView resets the shared SysConfig flags and wires the views and adapter
 * in initView. The first onResume calls getData, which rescans drafts on a worker thread and hands
 * the result back through handler. checkboxState and cancelCheckboxState keep the adapter's
 * checkboxes, this fragment's control bar and the host VideoManageActivity's select button in
 * step, and refreshNoData toggles the empty view from ProjectDraftManager's count.
 */
package com.pribelio.glitch.start.creator.framgent;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.pribelio.glitch.R;
import com.pribelio.glitch.start.creator.activity.EditVideoActivity;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.activity.VideoManageActivity;
import com.pribelio.glitch.start.creator.dialog.CustomDialog;
import com.pribelio.glitch.start.creator.widgets.adapters.DraftAdapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class FindDraftFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private LinearLayout noData;
    private GridLayoutManager layoutManager;
    private DraftAdapter draftAdapter;
    private View view;
    private View controlLayout;
    private View delLayout;
    private View cancelLayout;
    private View selectlLayout;
    private TextView tvNoData;
    private int iconSize;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Each message redraws the adapter and rechecks the empty view, and getData
     * depends on this.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            draftAdapter.notifyDataSetChanged();
            refreshNoData();
        }
    };
    /**
     * Makes onResume load drafts only on the first resume of this instance; nothing in this class
     * sets it back to true.
     */
    private boolean isOneRun = true;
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
    private boolean isShowDa = true;
    /**
     * Leaves selection mode: hides the host's select button and the control bar, and has the
     * adapter clear its checkboxes. The cast means the host activity has to be a
     * VideoManageActivity.
     */
    private void cancelCheckboxState() {
        ((VideoManageActivity) getActivity()).setSelectVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);
        draftAdapter.cancelCheckbox();
    }

    /**
     * Shows the selection controls and labels the host button cancel when everything is already
     * selected and select all otherwise, which matches what selectAllCheck does on the next press.
     */
    private void checkboxState() {
        ((VideoManageActivity) getActivity()).setSelectVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        if (draftAdapter.isSelectAll()) {
            ((VideoManageActivity) getActivity()).setSelectText(getResources().getString(R.string.cancel));
        } else {
            ((VideoManageActivity) getActivity()).setSelectText(getResources().getString(R.string.select_all));
        }
    }


    /**
     * Looks up every view in the inflated layout, then builds the grid, the adapter and the
     * listeners only when the recycler view exists. The item spacing is 15dp converted to pixels.
     */
    private void initView() {
        recyclerView = view.findViewById(R.id.draft_recycview);
        controlLayout = view.findViewById(R.id.control_layout);
        delLayout = view.findViewById(R.id.del_layout);
        cancelLayout = view.findViewById(R.id.cancel_layout);
        selectlLayout = view.findViewById(R.id.select_layout);
        noData = view.findViewById(R.id.no_video_text_layout);
        tvNoData = view.findViewById(R.id.no_video_text);
        if (null != recyclerView) {
            tvNoData.setText(R.string.no_data_draft);
            layoutManager = new GridLayoutManager(getContext(), 2);
            draftAdapter = new DraftAdapter(getContext(), layoutManager);
            recyclerView.addItemDecoration(new RecyclerItemDecoration(DisplayUtil.dpToPx(getContext(), 15F)));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(draftAdapter);
            delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomDialog customDialog = new CustomDialog(getContext());
                    customDialog.setTitle(getResources().getString(R.string.delete_the_draft));
                    customDialog.setContent(getResources().getString(R.string.draft_delete_hint));
                    customDialog.setDelete(getResources().getString(R.string.delete));
                    customDialog.show();
                    customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                        @Override
                        public void onClickLeft(View view) {
                            customDialog.dismiss();

                        }

                        @Override
                        public void onClickRight(View view) {
                            customDialog.dismiss();
                            // Deletes the checked drafts and leaves selection mode, then rechecks
                            // the empty view, which calls cancelCheckboxState again if no drafts
                            // remain.
                            draftAdapter.delSelectProjectDrafts();
                            cancelCheckboxState();
                            refreshNoData();
                        }
                    });

                }
            });

            draftAdapter.setDraftAdapterListener(new DraftAdapter.DraftAdapterListener() {

                @Override
                public void onClickDraftDel(ProjectDraft projectDraft, int position) {
                    CustomDialog customDialog = new CustomDialog(getContext());
                    customDialog.setTitle(getResources().getString(R.string.delete_the_draft));
                    customDialog.setContent(getResources().getString(R.string.draft_delete_hint));
                    customDialog.setDelete(getResources().getString(R.string.delete));
                    customDialog.show();
                    customDialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
                        @Override
                        public void onClickLeft(View view) {
                            customDialog.dismiss();
                        }

                        @Override
                        public void onClickRight(View view) {
                            customDialog.dismiss();
                            // Removes only this draft at the position the callback gave, then
                            // refreshNoData shows the empty view if the manager's count has
                            // reached zero.
                            draftAdapter.delProjectDraft(projectDraft, position);
                            refreshNoData();
                        }
                    });
                }

                @Override
                public void onClickDraftEdit(ProjectDraft projectDraft) {
                    // The draft reaches the editor through the static ProjectDraftHolder and is
                    // set before startActivity so it is in place when the editor starts.
                    // project_type_key 4 is the only extra, and the host activity is then
                    // finished.
                    Intent it = new Intent(getActivity(), EditVideoActivity.class);
                    it.putExtra("project_type_key", 4);
                    ProjectDraftHolder.SetProjectDraft(projectDraft);
                    startActivity(it);
                    getActivity().finish();
                }

                @Override
                public void onClickItem(ProjectDraft projectDraft) {
                    // Taps change selection only while SysConfig.isDraftIsSelest is true. The
                    // adapter's checkCheckbox result then picks between showing the selection
                    // controls and leaving selection mode.
                    if (SysConfig.isDraftIsSelest) {
                        if(draftAdapter.checkCheckbox()){
                            checkboxState();
                        }else{
                            cancelCheckboxState();
                        }
                    }
                }

                @Override
                public void onLongClickItem(ProjectDraft projectDraft) {
                    // A long press makes the same checkCheckbox choice without testing
                    // isDraftIsSelest first.
                    if(draftAdapter.checkCheckbox()){
                        checkboxState();
                    }else{
                        cancelCheckboxState();
                    }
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
                    // Marks every draft through the adapter and leaves the control bar and the
                    // host label as they are.
                    draftAdapter.selecAll();
                }
            });

        }


    }


    /**
     * Gives the host the label for its select button: empty outside selection mode, otherwise
     * cancel when every draft is checked and select all when not.
     */
    @Override
    public String getSelectState() {
        if (SysConfig.isDraftIsSelest) {
            return draftAdapter.isSelectAll() ? getResources().getString(R.string.cancel) : getResources().getString(R.string.select_all);
        } else {
            return "";
        }
    }

    private void refreshNoData() {
        // Reads the count from ProjectDraftManager and not from the adapter's list. At zero or
        // below it shows the empty view and also leaves selection mode, so no control bar stays
        // over an empty grid.
        if (ProjectDraftManager.getInstance().getCount() <= 0) {
            noData.setVisibility(View.VISIBLE);
            cancelCheckboxState();
        } else {
            noData.setVisibility(View.GONE);

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_draft, container, false);
        SysConfig.DRAFT_IS_REF = false;
        SysConfig.isDraftIsSelest = false;
        // Half the screen width after 30dp of margins. For example, a screen 1080px wide at
        // density 3 gives (1080 - 90) / 2 = 495px.
        iconSize = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dpToPx(getContext(), 30)) / 2;
        initView();
        return view;
    }


    public void getData() {
        // Rescans off the main thread, then refills the adapter's list on the handler's thread and
        // signals the handler to redraw.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan and the getDraft loop run here, so the draft list is rebuilt without
                // blocking the handler's thread. Each draft is wrapped with 0 as its second
                // argument.
                ProjectDraftManager.getInstance().searchNativeDrafts();
                final List<DraftAdapter.ProjectDraftDraft> drafts = new ArrayList<>();
                for (int it = 0; it < ProjectDraftManager.getInstance().getCount(); it++) {
                    drafts.add(new DraftAdapter.ProjectDraftDraft(ProjectDraftManager.getInstance().getDraft(it), 0));
                }

                // the handler is cleared in onDestroy
                Handler handler = FindDraftFragment.this.handler;
                if (handler != null) {
                    // The posted runnable and the message go to the same queue in that order, so
                    // the adapter's list is replaced before handleMessage calls
                    // notifyDataSetChanged and refreshNoData.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            draftAdapter.getDraftManagers().clear();
                            draftAdapter.getDraftManagers().addAll(drafts);
                        }
                    });
                    handler.sendMessage(new Message());
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending list refreshes and redraws are discarded here, and a scan still running
        // afterwards finds the field null and posts nothing.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isOneRun) {
            isOneRun = false;
            if (draftAdapter != null) {
                getData();
                // This redraw happens before the worker thread finishes, so it shows the adapter's
                // current list. The drafts found by the scan appear when the handler's message
                // arrives.
                draftAdapter.notifyDataSetChanged();
            }
        }


    }

    // spacing for a two-column grid: full space on the outer edge, half on the inner edge
    public static class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private float itemSpace;

        public RecyclerItemDecoration(int space) {
            itemSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // With 15dp at density 3 the space is 45px. Every item gets a bottom of 45. A
            // left-column item (even position) gets left 45 and right (int) 22.5 = 22, and a
            // right-column item gets left 22 and right 45.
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
