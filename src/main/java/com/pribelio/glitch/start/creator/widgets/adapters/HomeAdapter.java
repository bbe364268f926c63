/*
 * Backs a home-screen RecyclerView that shows either project drafts or saved studio videos beneath
 * a header row, chosen by the type field. getItemCount and getItemViewType map positions onto the
 * header at 0, an optional ad slot at adPosition, a placeholder row when the current list is
 * empty, and the draft or video cells. onBindViewHolder must agree with that mapping when it turns
 * a position back into a list index. Multi-select mode collects drafts into draftList or videos
 * into videoItemInfoList, and the header's delete-all button hands that list to the
 * HomeAdapterListener. updateDraftAndStudios reloads videos on a background thread and applies
 * them through the handler, while thumbnails load asynchronously and are routed to whichever
 * holder shows their position when they arrive.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.StudioInfoProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.NetworkUtil;

import common.app.util.install.AppInstallChecker;

/**
 * For each of the three list types, position 0 is the header row, and content rows start at
 * position 1.
 */
public class HomeAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; a code not
     * listed there makes onCreateViewHolder return null.
     */
    private static final int HEADER_HOLDER = 3;
    private static final int DRAFT_HOLDER = 4;
    private static final int STUDIO_HOLDER = 5;
    private static final int AD_HOLDER = 6;
    private static final int PLACE_HOLDER = 7;

    /**
     * Values for the type field, set through setType; any other value makes getItemCount return 0,
     * and LODING_TYPE shows only the header.
     */
    public static final int DRAFT_TYPE = 1;
    public static final int STUDIO_TYPE = 2;
    public static final int LODING_TYPE = 8;

    private Context context;

    /**
     * Both formatters are set to GMT so a duration in milliseconds prints as elapsed time with no
     * local offset; e.g. 75000 ms formats as 01:15 with mm:ss.
     */
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;

    private ProjectDraftManager draftManager;
    private List<VideoItemInfo> infoList;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Each header, draft, placeholder and studio holder created is recorded here so thumbnail
     * callbacks can map the View at a position back to its holder; the ad holder is not added.
     * Cleared when a reload completes.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;

    /**
     * Most recently created header; the pick handlers in onBindViewHolder show or hide its
     * delete-all button.
     */
    private HeaderHolder headerHolder;
    private AdHolder adHolder;
    /**
     * When true, the draft list gains one extra row and position adPosition becomes the ad; both
     * are set only by createAdHolder.
     */
    private boolean isShowAd;

    /**
     * Adapter position of the single highlighted cell, or -1 for none; cleared by the header's tab
     * clicks and by updateDraftAndStudios.
     */
    private int selectDraftPosition = -1;
    private HomeAdapterListener homeAdapterListener;
    private int adPosition = 0;

    private StudioInfoProvider studioInfoProvider;

    private int type=DRAFT_TYPE;

    /**
     * Items picked in multi-select mode, one list per tab; cleared by delDrafandVedioupdata and
     * whenever the header toggles multi-select.
     */
    private List<ProjectDraft> draftList;
    private List<VideoItemInfo> videoItemInfoList;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so work
     * posted by updateDraftAndStudios runs back on that thread.
     */
    private Handler handler=new Handler();

    /**
     * In multi-select mode, cell taps pick or unpick items instead of moving the highlight; the
     * picked positions below are scratch values recomputed on each bind and tap.
     */
    private boolean isAllSelect=false;
    private int pickedDraftPos=-1;
    private int pickedVideoPos=-1;

    /**
     * Actions are reported here for the host to carry out; the adapter itself only updates its
     * highlight and pick state.
     */
    public interface HomeAdapterListener {
        void onClickDraftDel(ProjectDraft projectDraft, int position);

        void onClickDraftEdit(ProjectDraft projectDraft);

        void onClickInvalidDraft(ProjectDraft projectDraft);

        void onClickDamageDraft(ProjectDraft deleted);

        void onUpdateDatas();

        void onClickFromHeader(View headerView);

        void onClickVideoDel(VideoItemInfo vedioInfo, StudioInfoProvider studioInfoProvider, List<VideoItemInfo> videoItemInfoList);

        void onClickVideoShare(VideoItemInfo vedioInfo, int position);

        void onClickPlayVideo(VideoItemInfo vedioInfo);

        void onAllDraftDel(List<ProjectDraft> draftList);

        void onAllVideoDel(List<VideoItemInfo> videoItemInfoList,StudioInfoProvider studioInfoProvider,List<VideoItemInfo> videoItemInfos);
    }

    /**
     * layoutManager should be the one attached to the RecyclerView, because thumbnail callbacks
     * ask it for the View currently at a position.
     */
    public HomeAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        this.context = context;

        this.layoutManager=layoutManager;

        infoList = new ArrayList<>();
        draftManager = ProjectDraftManager.getInstance();

        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        viewHolderList = new ArrayList<>();

        studioInfoProvider = new StudioInfoProvider(context);


        draftList = new ArrayList<>();
        videoItemInfoList = new ArrayList<>();
    }

    public List<VideoItemInfo> getInfoList() {
        return infoList;
    }

    /**
     * Counts the header plus the content rows. An empty list still yields 2 so a placeholder
     * follows the header; e.g. 5 drafts with the ad shown gives 5 + 1 header + 1 ad = 7.
     */
    @Override
    public int getItemCount() {
        if (type == DRAFT_TYPE) {
            if (draftManager.getCount() == 0) {
                return 2;
            } else {
                if (isShowAd) {
                    return draftManager.getCount() + 2;
                } else {
                    return draftManager.getCount() + 1;
                }
            }
        } else if (type == STUDIO_TYPE) {
            if (infoList.size() == 0) {
                return 2;
            } else {
                return infoList.size() + 1;
            }
        } else if (type == LODING_TYPE) {
            return 1;
        }

        return 0;
    }

    /**
     * Must mirror getItemCount: with drafts present and the ad shown, position adPosition is the
     * ad and every other position from 1 upward is a draft.
     */
    @Override
    public int getItemViewType(int position) {
        if (type == DRAFT_TYPE) {
            if (draftManager.getCount() == 0) {
                if (position == 0) {
                    return HEADER_HOLDER;
                } else {
                    return PLACE_HOLDER;
                }
            } else {
                if (position == 0) {
                    return HEADER_HOLDER;
                } else if (isShowAd && position == adPosition) {
                    return AD_HOLDER;
                } else {
                    return DRAFT_HOLDER;
                }
            }
        } else if (type == STUDIO_TYPE) {
            if (infoList.size() == 0) {
                if (position == 0) {
                    return HEADER_HOLDER;
                } else {
                    return PLACE_HOLDER;
                }
            } else {
                if (position == 0) {
                    return HEADER_HOLDER;
                } else {
                    return STUDIO_HOLDER;
                }
            }
        } else if (type == LODING_TYPE) {
            return HEADER_HOLDER;
        }
        return 0;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DraftHolder) {
            final DraftHolder draftHolder = (DraftHolder) holder;
            int draftPostion = position - 1;
            // Converts the adapter position to a draft index by skipping the header and, past the
            // ad slot, the ad too; e.g. with adPosition 2, position 1 is draft 0 and position 3 is
            // draft 1.
            if (isShowAd && position > this.adPosition) {
                draftPostion = position - 2;
            } else {
                draftPostion = position - 1;
            }
            final ProjectDraft draft = draftManager.getDraft(draftPostion);
            // A null draft leaves the holder showing whatever it was last bound to.
            if (draft == null) return;

            long duration = draft.getTime();

            DateFormat formatter;
            // mm:ss wraps at 60 minutes, so durations of an hour or more need the hour field.
            if (duration >= 3600000) {
                formatter = bigFormatter;
            } else {
                formatter = this.formatter;
            }
            draftHolder.time.setText(formatter.format(duration));
            // Outside multi-select, a valid undamaged draft toggles the highlight: tapping a new
            // cell moves selectDraftPosition and refreshes both the old and new rows, tapping the
            // same cell clears it. Damaged or invalid drafts are reported to the listener instead.
            draftHolder.itemView.setOnClickListener(v -> {
                if (!isAllSelect){
                    if (!draft.checkDamage()) {
                        if (draft.getNowMemento().checkValid()) {
                            if (selectDraftPosition != position) {
                                int lastSelectItem = selectDraftPosition;
                                selectDraftPosition = position;

                                notifyItemChanged(lastSelectItem);
                                notifyItemChanged(selectDraftPosition);
                            } else {
                                selectDraftPosition = -1;
                                notifyItemChanged(position);
                            }
                        } else {
                            if (homeAdapterListener != null) {
                                homeAdapterListener.onClickInvalidDraft(draft);
                            }
                        }
                    } else {
                        if (homeAdapterListener != null) {
                            homeAdapterListener.onClickDamageDraft(draft);
                        }
                    }
                }else{
                    // In multi-select mode the tap toggles the draft's membership in draftList: an
                    // already picked draft is removed and its icon reset, otherwise it is added.
                    pickedDraftPos=-1;
                    if (draftList.size()>0&&draftList.contains(draft)){
                        pickedDraftPos=position;
                    }

                    if (pickedDraftPos==position){
                        pickedDraftPos=-1;
                        draftHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
                        if (draftList.size()>0){
                            for (int j=0;j<draftList.size();j++){
                                if (draftList.get(j).equals(draft)){
                                    draftList.remove(j);
                                }
                            }
                            // The header's delete-all button is hidden once the last pick is
                            // removed and shown as soon as one is added.
                            if (draftList.size()==0){
                                headerHolder.allDel.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        draftHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("img_home_delete_select_icon"));
                        draftList.add(draft);

                        if (draftList.size()>0){
                            headerHolder.allDel.setVisibility(View.VISIBLE);
                        }
                    }

                }


            });


            //当全选模式时使文本与按开隐藏
            if (isAllSelect){
                draftHolder.editButton.setVisibility(View.GONE);
                draftHolder.delButton.setVisibility(View.GONE);
                draftHolder.time.setVisibility(View.GONE);
                draftHolder.imgSelectDel.setVisibility(View.VISIBLE);
                draftHolder.selectDel.setVisibility(View.VISIBLE);

            }else{
                draftHolder.editButton.setVisibility(View.VISIBLE);
                draftHolder.delButton.setVisibility(View.VISIBLE);
                draftHolder.time.setVisibility(View.VISIBLE);
                draftHolder.imgSelectDel.setVisibility(View.GONE);
                draftHolder.selectDel.setVisibility(View.GONE);
            }

            // The pick icon is re-derived from draftList on every bind, because a recycled holder
            // may still show the icon of another draft.
            if (draftList!=null&&draftList.size()==0){
                draftHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
            }else{
                pickedDraftPos=-1;
                if (draftList.contains(draft)){
                    pickedDraftPos=position;
                }
                if (pickedDraftPos==position){
                    draftHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("img_home_delete_select_icon"));
                }else{
                    draftHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
                }
            }


            // These listeners call homeAdapterListener without a null check, so
            // setHomeAdapterListener must be called before the user can tap them.
            draftHolder.editButton.setOnClickListener(v -> {

                homeAdapterListener.onClickDraftEdit(draft);
            });

            // The position passed is the adapter position, which is one or two more than the draft
            // index.
            draftHolder.delButton.setOnClickListener(v -> {
                //删除按钮的动作
                homeAdapterListener.onClickDraftDel(draft, position);
            });



            // Runs after the visibility block above, so hiding the edit button for a broken draft
            // overrides the normal-mode setting.
            buildDraftIcon(draft, draftHolder, position);
        } else if (holder instanceof StudioHolder) {
            StudioHolder studioHolder = (StudioHolder) holder;
            // Studio rows have no ad slot, so the video index is the position minus the header
            // row.
            VideoItemInfo info = infoList.get(position - 1);
            long duration = info.getDuration();

            DateFormat formatter;
            if (duration >= 3600000) {
                formatter = bigFormatter;
            } else {
                formatter = this.formatter;
            }

            studioHolder.time.setText(formatter.format(duration));
            // Same highlight and pick logic as the draft rows, without the damage and validity
            // checks, using videoItemInfoList for picks.
            studioHolder.itemView.setOnClickListener(v -> {
                if (!isAllSelect){
                    if (selectDraftPosition != position) {
                        int lastSelectItem = selectDraftPosition;
                        selectDraftPosition = position;

                        notifyItemChanged(lastSelectItem);
                        notifyItemChanged(selectDraftPosition);
                    } else {
                        selectDraftPosition = -1;

                        notifyItemChanged(position);
                    }
                }else{
                    pickedVideoPos=-1;
                    if (videoItemInfoList.size()>0&&videoItemInfoList.contains(info)){
                        pickedVideoPos=position;
                    }

                    if (pickedVideoPos==position){
                        pickedVideoPos=-1;
                        studioHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
                        if (videoItemInfoList.size()>0){
                            for (int j=0;j<videoItemInfoList.size();j++){
                                if (videoItemInfoList.get(j).equals(info)){
                                    videoItemInfoList.remove(j);
                                }
                            }
                            if (videoItemInfoList.size()==0){
                                headerHolder.allDel.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        studioHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("img_home_delete_select_icon"));
                        videoItemInfoList.add(info);

                        if (videoItemInfoList.size()>0){
                            headerHolder.allDel.setVisibility(View.VISIBLE);
                        }
                    }
                }


            });

            //当全选模式时 修改按钮的显示与与隐藏

            if (isAllSelect){
                studioHolder.sDelButton.setVisibility(View.GONE);
                studioHolder.shapeButton.setVisibility(View.GONE);
                studioHolder.playButton.setVisibility(View.GONE);
                studioHolder.time.setVisibility(View.GONE);
                studioHolder.imgSelectDel.setVisibility(View.VISIBLE);
                studioHolder.selectDel.setVisibility(View.VISIBLE);
            }else{
                studioHolder.time.setVisibility(View.VISIBLE);
                studioHolder.sDelButton.setVisibility(View.VISIBLE);
                studioHolder.shapeButton.setVisibility(View.VISIBLE);
                studioHolder.playButton.setVisibility(View.VISIBLE);
                studioHolder.imgSelectDel.setVisibility(View.GONE);
                studioHolder.selectDel.setVisibility(View.GONE);

            }

            // As with drafts, the pick icon is recomputed each bind so recycled holders do not
            // keep another video's state.
            if (videoItemInfoList!=null&&videoItemInfoList.size()==0){
                studioHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
            }else{
                pickedVideoPos=-1;
                if (videoItemInfoList.size()>0&&videoItemInfoList.contains(info)){
                    pickedVideoPos=position;
                }

                if (pickedVideoPos==position){
                    studioHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("img_home_delete_select_icon"));
                }else{
                    studioHolder.imgSelectDel.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
                }
            }


            // The delete callback also gets the provider and the full displayed infoList, leaving
            // removal from the shown list to the host.
            studioHolder.sDelButton.setOnClickListener(v -> {
                //studio 界面删除按钮操作
                homeAdapterListener.onClickVideoDel(info, studioInfoProvider, infoList);
            });


            // Sharing reports the adapter position, not the index into infoList.
            studioHolder.shapeButton.setOnClickListener(v -> homeAdapterListener.
                    onClickVideoShare(info, position));
            studioHolder.playButton.setOnClickListener(v -> homeAdapterListener.onClickPlayVideo(info));

            // Loads the video's thumbnail asynchronously; because the holder may be recycled
            // before the bitmap arrives, the callback looks up whichever StudioHolder now shows
            // this position.
            BitmapCache.getInstance().loadBitmap(AppContextHolder.context,
                    info.getPath(), new BitmapCache.CropCallback() {
                        // Asks the layout manager for the View at the captured position and scans
                        // viewHolderList for the StudioHolder that owns it. Returns null if the
                        // position is out of range, no StudioHolder matches, or the lookup throws.
                        private StudioHolder findHolderByPosition() {
                            if(layoutManager != null && position >= 0 && position < getItemCount()) {
                                StudioHolder holder = null;
                                synchronized (layoutManager) {
                                    try {
                                        View view = layoutManager.findViewByPosition(position);

                                        synchronized (viewHolderList) {
                                            for(RecyclerView.ViewHolder viewHolder : viewHolderList) {
                                                if(viewHolder.itemView != view) continue;

                                                if(viewHolder instanceof StudioHolder) {
                                                    holder = (StudioHolder) viewHolder;
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                return holder;
                            }
                            return null;
                        }

                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap, boolean isDefault) {
                            // Null or recycled bitmaps are ignored. When isDefault is true the
                            // bitmap goes to the holder captured at bind time; otherwise it goes
                            // to the holder found at the position, falling back to the captured
                            // one.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                StudioHolder realHolder = studioHolder;
                                if(!isDefault) {
                                    StudioHolder holder = findHolderByPosition();
                                    if(holder != null) {
                                        realHolder = holder;
                                    }
                                }

                                realHolder.draftIcon.setImageBitmap(bitmap);
                            }

                        }
                    });

        } else if (holder instanceof HeaderHolder) {
            // The local headerHolder shadows the field. The active tab label is highlighted by
            // swapping the two colors, and delete-all is shown only while either pick list is
            // non-empty.
            HeaderHolder headerHolder = (HeaderHolder) holder;

            if (type == DRAFT_TYPE) {
                headerHolder.draftText.setTextColor(Color.parseColor("#4A4A4A"));
                headerHolder.studioText.setTextColor(Color.parseColor("#DEDEDE"));
            } else if (type == STUDIO_TYPE) {
                headerHolder.studioText.setTextColor(Color.parseColor("#4A4A4A"));
                headerHolder.draftText.setTextColor(Color.parseColor("#DEDEDE"));
            }

            if (draftList.size()>0||videoItemInfoList.size()>0){
                headerHolder.allDel.setVisibility(View.VISIBLE);
            }else{
                headerHolder.allDel.setVisibility(View.GONE);
            }

            // Toggles multi-select and discards any picks in both lists, then rebinds everything
            // so each cell swaps between its action buttons and its pick marker.
            headerHolder.allSelect.setOnClickListener(view -> {
                videoItemInfoList.clear();
                draftList.clear();
                pickedDraftPos=-1;
                pickedVideoPos=-1;

                isAllSelect=!isAllSelect;
                notifyDataSetChanged();

            });

            // The delete icon is shown while multi-select is on, the select-all icon while it is
            // off.
            if (isAllSelect){
                headerHolder.imgAllSelect.setImageResource(IdController.getIntdrawable("ic_img_home_delete_icon"));
            }else{
                headerHolder.imgAllSelect.setImageResource(IdController.getIntdrawable("img_home_delete_select_all_icon"));
            }

            // Hands the host the adapter's own picked list for the current tab; for LODING_TYPE no
            // delete-all listener is set here.
            if (type == DRAFT_TYPE){
                headerHolder.allDel.setOnClickListener(view -> {
                    homeAdapterListener.onAllDraftDel(draftList);
                });
            }else if (type == STUDIO_TYPE){
                headerHolder.allDel.setOnClickListener(view -> {
                    homeAdapterListener.onAllVideoDel(videoItemInfoList,studioInfoProvider,infoList);
                });
            }

        }





        // Content cells are square, half of the screen width minus dip2px(98). Content starts at
        // position 1, so odd positions get a right margin and even ones a left margin, giving a
        // gutter of two paddings between columns; e.g. if dip2px(98) is 294 on a 1080 px screen,
        // each cell is (1080 - 294) / 2 = 393 px.
        if (holder instanceof DraftHolder || holder instanceof AdHolder || holder instanceof StudioHolder) {

            int totalWidth=DisplayUtil.getScreenWidth(context)- DisplayUtil.dip2px(context,(float)98);
            int itemWidht=totalWidth/2;
            RecyclerView.LayoutParams layoutParams=new RecyclerView.LayoutParams(itemWidht,itemWidht);
            int padding=DisplayUtil.dip2px(context,(float)5);

            if ((position-1)%2==0){
                layoutParams.setMargins(0,padding,padding,padding);
            }else{
                layoutParams.setMargins(padding,padding,0,padding);
            }

            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each type except the ad inflates a new view and is recorded in viewHolderList; draft and
     * studio rows inflate the same item layout.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_HOLDER) {
            // Replaces the headerHolder field each time a header is created, so pick handlers act
            // on the newest header.
            headerHolder = new HeaderHolder(View.inflate(context,
                    IdController.getIntlayout("activity_home_top_view"), null));
            viewHolderList.add(headerHolder);

            return headerHolder;
        }
        else if (viewType == DRAFT_HOLDER) {
            View view = View.inflate(context, IdController.getIntlayout("item_activity_home_draft"), null);
            DraftHolder draftHolder = new DraftHolder(view);
            viewHolderList.add(draftHolder);

            return draftHolder;
        }
        else if (viewType == PLACE_HOLDER) {
            View view = View.inflate(context, IdController.getIntlayout("item_activity_home_placeholder"), null);
            PlaceHolder placeHolder = new PlaceHolder(view);
            viewHolderList.add(placeHolder);

            return placeHolder;
        }
        else if (viewType == AD_HOLDER) {
            // One AdHolder is reused; a bare FrameLayout is made only if createAdHolder has not
            // supplied one.
            if (adHolder == null) {
                adHolder = new AdHolder(new FrameLayout(context));
            }

            return adHolder;
        }
        else if (viewType == STUDIO_HOLDER) {
            View view = View.inflate(context, IdController.getIntlayout("item_activity_home_draft"), null);
            StudioHolder studioHolder = new StudioHolder(view);
            viewHolderList.add(studioHolder);

            return studioHolder;
        }

        return null;
    }

    public void setHomeAdapterListener(HomeAdapterListener homeAdapterListener) {
        this.homeAdapterListener = homeAdapterListener;
    }

    /**
     * Only stores the value; callers must trigger a rebind to show the change.
     */
    public void setSelectDraftPosition(int selectDraftPosition) {
        this.selectDraftPosition = selectDraftPosition;
    }

    /**
     * Switching tabs drops multi-select and any picks before the full rebind, so picks from one
     * tab do not carry over to the other.
     */
    public void setType(int type) {
        this.type = type;

        delDrafandVedioupdata();

        notifyDataSetChanged();
    }
    /**
     * Leaves multi-select and clears both pick lists without notifying, so callers trigger the
     * rebind themselves.
     */
    public void delDrafandVedioupdata(){
        isAllSelect=false;
        pickedVideoPos=-1;
        pickedDraftPos=-1;

        draftList.clear();
        videoItemInfoList.clear();
    }

    /**
     * Loads studio videos off the main thread. Drafts are rescanned and infoList is replaced on
     * the handler's thread.
     */
    public void updateDraftAndStudios() {
        // The highlight is cleared at once, since positions change after the reload.
        selectDraftPosition = -1;

        new Thread() {
            @Override
            public void run() {
                // Only the video scan runs on the background thread; its result is handed to the
                // handler.
                final List<VideoItemInfo> list = studioInfoProvider.getList();

                handler.post(() ->
                {
                    // The draft rescan and the infoList swap happen in one posted task, so both
                    // data sources change together on the handler's thread.
                    ProjectDraftManager.getInstance().searchNativeDrafts();

                    infoList = list;

                    // Picks and cached holders are reset only when a listener is set; the adapter
                    // posts no notify call here, leaving the refresh to onUpdateDatas.
                    if (homeAdapterListener != null) {
                        delDrafandVedioupdata();

                        // After this clear, holders still on screen are not found by thumbnail
                        // lookups until recreated, so those callbacks fall back to the holder
                        // captured at bind time.
                        viewHolderList.clear();
                        homeAdapterListener.onUpdateDatas();
                    }
                });
            }
        }.start();
    }

    /**
     * Requests an ad only when the network is available, choosing the loader by SysConfig.isChina.
     */
    public void callShowAd() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (!SysConfig.isChina) {
                loadFacebookNativeAd();
            }else{
                loadAdmobNormalAd();
            }
        }
    }

    private void loadFacebookNativeAd() {
    }

    private void loadAdmobNormalAd() {

    }

    /**
     * native ad
     */
    private void loadAd(NativeAd ad) {

    }


    /**
     * content ad
     */
    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

    }

    /**
     * Damaged drafts, and drafts whose current memento fails checkValid, get the missing-draft
     * icon and lose the edit button. Valid drafts load a thumbnail of the memento's first video
     * using the same holder lookup as studio rows.
     */
    private void buildDraftIcon(ProjectDraft draft, DraftHolder holder, final int position) {

        boolean icon = draft.checkDamage();
        int missIcon = IdController.getIntmipmap("img_draft_miss_icon");

        if (!icon) {
            ProjectMemento memento = draft.getNowMemento();
            if (memento.checkValid()) {
                final String firstVideoPath = memento.firstVideoPath();

                // With no first video path no thumbnail is requested, and the icon keeps whatever
                // it last showed.
                if (firstVideoPath != null) {
                    BitmapCache.getInstance().loadBitmap(AppContextHolder.context,
                            firstVideoPath, new BitmapCache.CropCallback() {
                                // Finds the DraftHolder now owning the View at the captured
                                // position, or null if out of range, not found, or the lookup
                                // throws.
                                private DraftHolder findHolderByPosition() {
                                    if(layoutManager != null && position >= 0 && position < getItemCount()) {
                                        DraftHolder holder = null;
                                        synchronized (layoutManager) {
                                            try {
                                                View view = layoutManager.findViewByPosition(position);

                                                synchronized (viewHolderList) {
                                                    for(RecyclerView.ViewHolder viewHolder : viewHolderList) {
                                                        if(viewHolder.itemView != view) continue;

                                                        if(viewHolder instanceof DraftHolder) {
                                                            holder = (DraftHolder) viewHolder;
                                                            break;
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        return holder;
                                    }
                                    return null;
                                }

                                @Override
                                public void onBitmapCropFinish(Bitmap bitmap, boolean isDefault) {
                                    // A default bitmap goes to the holder captured at bind time; a
                                    // real thumbnail goes to the holder now at the position when
                                    // one is found.
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        DraftHolder realHolder = holder;
                                        if(!isDefault) {
                                            DraftHolder currentHolder = findHolderByPosition();
                                            if(currentHolder != null) {
                                                realHolder = currentHolder;
                                            }
                                        }

                                        realHolder.draftIcon.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }
            } else {
                holder.draftIcon.setImageResource(missIcon);

                holder.editButton.setVisibility(View.GONE);
            }
        } else {
            holder.draftIcon.setImageResource(missIcon);
            holder.editButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the ad view in a fresh FrameLayout held as the single AdHolder, then enables the ad
     * slot at position 2, directly after the header and first draft, and rebinds. A null adView
     * still enables an empty slot.
     */
    final void createAdHolder(View adView) {
        FrameLayout layout = new FrameLayout(context);
        adHolder = new AdHolder(layout);

        if(adView != null) {
            layout.addView(adView);
        }

        isShowAd = true;
        adPosition = 2;
        notifyDataSetChanged();
    }

    private class AdHolder extends RecyclerView.ViewHolder {

        public AdHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the header layout's buttons and tab labels once at construction and sizes the
     * header row to the screen.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {

        View settingButton;
        View editButton;
        View effectButton;
        View speedButton;
        View rotateButton;
        View stayTunedButton;

        TextView effectText;
        ImageView effectImage;

        TextView draftText;
        TextView studioText;
        ImageView ad_identification;

        View allSelect;
        TextView tv_edit;
        View allDel;

        ImageView imgAllSelect;
        ImageView imgAllDel;


        public HeaderHolder(View itemView) {
            super(itemView);

            settingButton = findViewById(IdController.getIntid("btn_home_setting"));
            editButton = findViewById(IdController.getIntid("btn_home_edit"));
            effectButton = findViewById(IdController.getIntid("btn_video_effects"));
            speedButton = findViewById(IdController.getIntid("btn_home_speed"));
            rotateButton = findViewById(IdController.getIntid("btn_home_rotate"));
            stayTunedButton = findViewById(IdController.getIntid("btn_stay_tuned"));
            effectText = (TextView) findViewById(IdController.getIntid("txt_video_effects"));
            effectImage = (ImageView) findViewById(IdController.getIntid("img_video_effects"));


            // All six feature buttons forward the tapped View to onClickFromHeader, so the host
            // tells them apart by view id. The listener field is read at tap time, so it may be
            // set after construction.
            settingButton.setOnClickListener(view -> homeAdapterListener.onClickFromHeader(view));
            editButton.setOnClickListener(view -> homeAdapterListener.onClickFromHeader(view));
            effectButton.setOnClickListener(view -> homeAdapterListener.onClickFromHeader(view));
            speedButton.setOnClickListener(view -> homeAdapterListener.onClickFromHeader(view));
            rotateButton.setOnClickListener(view -> homeAdapterListener.onClickFromHeader(view));
            stayTunedButton.setOnClickListener(view -> homeAdapterListener.onClickFromHeader(view));

            draftText= (TextView) findViewById(IdController.getIntid("text_draft"));
            studioText= (TextView) findViewById(IdController.getIntid("text_studio"));
            ad_identification= (ImageView) findViewById(IdController.getIntid("ad_Identification"));


            allSelect=findViewById(IdController.getIntid("btn_all_select"));
            tv_edit= (TextView) findViewById(IdController.getIntid("edit_txt"));
            allDel=findViewById(IdController.getIntid("btn_del_all"));

            imgAllSelect= (ImageView) findViewById(IdController.getIntid("img_all_select"));
            imgAllDel= (ImageView) findViewById(IdController.getIntid("img_all_del"));


            // Switching to drafts clears the highlight; setType clears picks and rebinds, and the
            // label colors are also set here directly.
            draftText.setOnClickListener(view -> {
                //点击草稿
                selectDraftPosition=-1;

                delDrafandVedioupdata();

                setType(DRAFT_TYPE);

                draftText.setTextColor(Color.parseColor("#4A4A4A"));
                studioText.setTextColor(Color.parseColor("#DEDEDE"));

            });
            studioText.setOnClickListener(view -> {
                selectDraftPosition=-1;

                delDrafandVedioupdata();

                setType(STUDIO_TYPE);

                studioText.setTextColor(Color.parseColor("#4A4A4A"));
                draftText.setTextColor(Color.parseColor("#DEDEDE"));


            });

            // Initial label colors follow the type current when the header is created.
            if (type == DRAFT_TYPE) {
                draftText.setTextColor(Color.parseColor("#4A4A4A"));
                studioText.setTextColor(Color.parseColor("#DEDEDE"));
            } else if (type == STUDIO_TYPE) {
                studioText.setTextColor(Color.parseColor("#4A4A4A"));
                draftText.setTextColor(Color.parseColor("#DEDEDE"));
            }


            // Header width is screen width minus dip2px(89). Tablets use that width for the
            // height, scaled by 0.6 below 1200 px. Phones below 720 px scale it by 1.70 and shrink
            // two labels, phones from 720 to 1199 px scale it by 1.46, and wider phones use screen
            // width minus dip2px(120). E.g. totalWidth 600 on a 700 px phone gives height
            // round(600 * 1.70) = 1020.
            int screenWidth=DisplayUtil.getScreenWidth(context);
            DisplayUtil.getScreenHeight(context);
            int totalWidth=screenWidth- DisplayUtil.dip2px(context,(float)89);

            Log.i("HeaderHolder","HeaderHolder: "+screenWidth);


            float base;
            float x;
            int width, height;

            if (isTabletDevice(context)) {
                base = totalWidth;
                x = screenWidth < 1200 ? 0.6f : 1f;
                width = height = Math.round(base * x);
            } else {
                if (screenWidth < 720) {
                    effectText.setTextSize(12);
                    tv_edit.setTextSize(12);

                    base = totalWidth;
                    x = 1.70f;
                    width = height = Math.round(base * x);
                } else if (720 <= screenWidth && screenWidth < 1200) {


                    base = totalWidth;
                    x = 1.46f;
                    width = height = Math.round(base * x);

                } else {
                    height = screenWidth - DisplayUtil.dip2px(context, 120);
                    width = totalWidth;
                }
            }


            // Only the computed height is applied; the row width stays totalWidth on every branch.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(totalWidth, height));

            TextView tvMagoVideo = (TextView) findViewById(IdController.getIntid("title_text"));

            TextView editTxt = (TextView) findViewById(IdController.getIntid("edit_txt"));

            TextView speedTxt = (TextView) findViewById(IdController.getIntid("speed_txt"));

            TextView rotateTxt = (TextView) findViewById(IdController.getIntid("rotate_txt"));

            TextView stayTunedText = (TextView) findViewById(IdController.getIntid("stay_tuned_txt"));

            for (int i = 0; i < 8; i++) {
            }

            setEffectState();
        }

        private View findViewById(int id) {
            return this.itemView.findViewById(id);
        }

        /**
         * True when the configuration's screen-size class is LARGE or XLARGE.
         */
        private boolean isTabletDevice(Context activityContext) {
            return (activityContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        /**
         * When SysConfig.isChina is set, the effect slot shows the evaluate image and label.
         * Otherwise it shows the effect image and the other label, and shows ad_identification
         * only when the named app package is not installed.
         */
        public void setEffectState(){


            if (SysConfig.isChina) {

                findViewById(IdController.getIntid("img_video_evaluate")).setVisibility(View.VISIBLE);
                effectImage.setVisibility(View.GONE);
                effectText.setText(IdController.getIntstring("evaluate"));

            } else {
                findViewById(IdController.getIntid("img_video_evaluate")).setVisibility(View.GONE);
                effectImage.setVisibility(View.VISIBLE);
                effectText.setText(IdController.getIntstring("mago_video"));

                if (AppInstallChecker.isAppInstalled(context, "nobo.svideop.magovideo")){
                    ad_identification.setVisibility(View.GONE);
                }else{
                    ad_identification.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Empty-list row with full width and a height of dip2px(175); onBindViewHolder's grid sizing
     * skips it because it is not a content holder.
     */
    private class PlaceHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public PlaceHolder(View itemView) {
            super(itemView);

            textView = (TextView) findViewById(IdController.getIntid("home_text_no_video"));

            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context, 175)));
        }

        private View findViewById(int id) {
            return this.itemView.findViewById(id);
        }
    }

    /**
     * onBindViewHolder and buildDraftIcon read all of these view fields when binding a draft row.
     */
    private class DraftHolder extends RecyclerView.ViewHolder {
        ImageView draftIcon;
        View operateLayout;
        View editButton;
        View saveOperateLayout;
        View delButton;
        TextView time;

        ImageView imgSelectDel;
        View selectDel;


        public DraftHolder(View itemView) {
            super(itemView);



        }

        private View findViewById(int id) {
            return this.itemView.findViewById(id);
        }
    }



    /**
     * Shares the draft item layout; onBindViewHolder reads all of these view fields when binding a
     * video row.
     */
    private class StudioHolder extends RecyclerView.ViewHolder {

        ImageView draftIcon;
        View operateLayout;
        View playButton;
        View shapeButton;
        View sDelButton;
        View saveOperateLayout;
        TextView time;

        ImageView imgSelectDel;
        View selectDel;



        public StudioHolder(View itemView) {
            super(itemView);


        }

        private View findViewById(int id) {
            return this.itemView.findViewById(id);
        }
    }
}
