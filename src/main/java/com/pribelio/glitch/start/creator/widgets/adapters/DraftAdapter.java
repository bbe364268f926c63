/*
 * Feeds a RecyclerView list of saved project drafts, where each row wraps a draft (type 0) or,
 * once an ad view is supplied, an ad slot inserted at index 1. Click, long-press, edit and delete
 * taps read the row index stored as a view tag on bind. They then update the selection state kept
 * in selectPos, lastPos, selectProjectDraft and the shared SysConfig.isDraftIsSelest flag, refresh
 * rows and report to a DraftAdapterListener. Binding a draft row sets its duration text and starts
 * a thumbnail load, whose callback looks up the holder now showing that position. Deleting removes
 * the row and deletes the draft through both the draft itself and ProjectDraftManager.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.utils.IconBitmapPool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.bitmap.BitmapCache;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.sysutillib.DisplayUtil;

/**
 * 草稿列表的适配器
 */
public class DraftAdapter extends RecyclerView.Adapter
{
    /**
     * Rows in display order; an index here is the adapter position written into each holder's tag,
     * so inserting or removing entries shifts the positions that later taps resolve to.
     */
    public List<ProjectDraftDraft> draftManagers;
    private Context context;
    /**
     * Ad content placed into the ad row on bind; it is detached from its previous parent first
     * because a View can have only one parent.
     */
    private View nativeAdView;

    /**
     * Delete-mark sizes in pixels, converted once from 35 dp and 40 dp; the smaller is used for
     * the single highlighted row, the larger in multi-select mode.
     */
    private int px35dp;
    private int px40dp;

    private boolean isAllSelect = false;
    /**
     * Receives row events; the edit tap checks it for null, but the row, long-press and delete
     * handlers call it directly, so it must be set before the user taps a row.
     */
    private DraftAdapterListener draftAdapterListener;

    /**
     * lastPos is the row highlighted by the previous tap and selectPos the row just tapped; -1
     * means none. Comparing them lets a second tap on the same row clear the highlight.
     */
    private int lastPos = -1;
    private int selectPos = -1;


    /**
     * 选中的草稿
     */
    private List<ProjectDraft> selectProjectDraft;

    /**
     * Callbacks fired after the adapter has updated its own selection state, each given the draft
     * of the tapped row.
     */
    public interface DraftAdapterListener
    {
        void onClickItem(ProjectDraft projectDraft);

        void onLongClickItem(ProjectDraft projectDraft);

        /**
         * posi is the adapter position of the tapped row, the same index delProjectDraft takes to
         * remove it.
         */
        void onClickDraftDel(ProjectDraft projectDraft, int posi);

        void onClickDraftEdit(ProjectDraft projectDraft);
    }

    /**
     * Every holder created by onCreateViewHolder, kept so a view found by the layout manager can
     * be mapped back to its DraftHolder.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    private SimpleDateFormat formatter;
    private SimpleDateFormat bigFormatter;
    /**
     * Used to find the view laid out at a position when a thumbnail finishes loading.
     */
    private LinearLayoutManager layoutManager;
    public DraftAdapter(Context context, LinearLayoutManager layoutManager)
    {
        this.context = context;

        px35dp = DisplayUtil.dip2px(context, 35.0F);
        px40dp = DisplayUtil.dip2px(context, 40.0F);

        draftManagers = new ArrayList<>();
        viewHolderList = new ArrayList<>();
        selectProjectDraft = new ArrayList<>();

        this.layoutManager = layoutManager;
        // Locale.US keeps the digits ASCII whatever the device locale is.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // Formatting in GMT makes a millisecond count read as elapsed time; in a zone such as
        // GMT+05:30, 125,000 ms would otherwise show "32:05" instead of "02:05".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        bigFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
        bigFormatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }
    //取消所有选择
    public void cancelCheckbox()
    {
        // Clearing the shared flag makes every row rebind in normal mode, with the delete mark and
        // overlay hidden because selectPos is also -1.
        SysConfig.isDraftIsSelest = false;
        selectPos = -1;
        lastPos = -1;
        selectProjectDraft.clear();
        notifyDataSetChanged();
    }

    //查看是否由勾选的
    public boolean checkCheckbox()
    {
        return selectProjectDraft.size() >= 1;
    }

    //删除单个
    public void delProjectDraft(ProjectDraft projectDraft, int position)
    {
        // A null draft skips the removal, but the list is still refreshed.
        if (projectDraft != null)
        {
            // Removes by index, so position must be the row's current adapter position; the draft
            // deletes itself and is then removed from the manager.
            draftManagers.remove(position);
            projectDraft.delProjectDraft();
            ProjectDraftManager.getInstance().delProjectDraft(projectDraft);
        }
        notifyDataSetChanged();
    }
    //删除选中的
    public void delSelectProjectDrafts()
    {
        if(selectProjectDraft == null)
            return;

        for (int i = 0;i<selectProjectDraft.size();i++){
            for (int j = 0;j<draftManagers.size();j++){
                // Drafts are compared by identity, as isExistence does; ad rows hold a null draft
                // and so never match.
                if(draftManagers.get(j) != null && selectProjectDraft.get(i) != null && selectProjectDraft.get(i) == draftManagers.get(j).getProjectDraft()){
                    draftManagers.get(j).getProjectDraft().delProjectDraft();
                    ProjectDraftManager.getInstance().delProjectDraft(draftManagers.get(j).getProjectDraft());
                    draftManagers.remove(j);
                }
            }
        }

        // One full refresh after all removals, since the positions of the remaining rows have
        // shifted.
        notifyDataSetChanged();
    }
    //返回草稿列表
    public List<ProjectDraftDraft> getDraftManagers()
    {
        // Returns the live list rather than a copy, so a caller's changes alter what the adapter
        // shows.
        return draftManagers;
    }

    @Override
    public int getItemCount()
    {
        return draftManagers.size();
    }
    //是否已选中
    public boolean isExistence(ProjectDraft projectDraft)
    {
        // Membership is by reference, so a different ProjectDraft object for the same project does
        // not count as selected.
        if (projectDraft == null)
            return false;
        if (selectProjectDraft == null)
            return false;

        boolean isSelect = false;

        // The loop does not stop at a match; the result is true if any entry is the same object.
        for (int i = 0; i < selectProjectDraft.size(); i++)
        {
            if (selectProjectDraft.get(i) == projectDraft)
                isSelect = true;
        }
        return isSelect;
    }

    public boolean isSelectAll()
    {
        // Ad rows are skipped, so every draft row counts whether it was selected by selecAll or
        // one by one.
        for (ProjectDraftDraft draft : draftManagers)
        {
            // An empty list, or one holding only ad rows, counts as all selected.
            if (draft.getType() == 0 && draft.getProjectDraft() != null && !isExistence(draft.getProjectDraft()))
                return false;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // No view types are defined, so ad rows use the same DraftHolder and only switch which
        // child is visible.
        ProjectDraftDraft projectDraft = draftManagers.get(position);
        if (projectDraft.getType() == 0){
            ((DraftHolder) holder).showMedia();
            ((DraftHolder) holder).editButton.setVisibility(View.VISIBLE);

            // The highlighted row gets the small 35 dp mark plus the selection overlay and every
            // other row hides both; multi-select mode below can override this.
            if (selectPos == position)
            {
                ((DraftHolder) holder).delButton.getLayoutParams().height = px35dp;
                ((DraftHolder) holder).delButton.getLayoutParams().width = px35dp;
                ((DraftHolder) holder).delButton.setVisibility(View.VISIBLE);
                ((DraftHolder) holder).delButton.setImageResource(IdController.getIntmipmap("img_edit_del_yes"));
                ((DraftHolder) holder).viewSelect.setVisibility(View.VISIBLE);
            }else{
                ((DraftHolder) holder).delButton.setVisibility(View.GONE);
                ((DraftHolder) holder).viewSelect.setVisibility(View.GONE);
            }

            ((DraftHolder) holder).layout.setTag(IdController.getIntid("tag_first_id"), position);
            ((DraftHolder) holder).delButton.setTag(IdController.getIntid("tag_first_id"), position);
            ((DraftHolder) holder).editButton.setTag(IdController.getIntid("tag_first_id"), position);
            // The position tags set just above are read back by the tap handlers, and they are
            // written before this check so a row without a draft still has them.
            ProjectDraft draftManager = draftManagers.get(position).getProjectDraft();
            // A draft row with no draft keeps the visibility and tags set above but gets no time
            // or thumbnail.
            if (draftManager == null) {
                return;
            }
            // Drafts of one hour (3,600,000 ms) or longer show hours. For example, 3,725,000 ms
            // shows "01:02:05", and 125,000 ms shows "02:05".
            long time = draftManager.getTime();
            ((DraftHolder) holder).time.setText((time >= 3600000L ? bigFormatter : formatter)
                .format(time)
            );
            ((DraftHolder) holder).draftIcon.setImageResource(IdController.getIntcolor("transparent"));
            // buildDraftIcon may hide the edit button again for a damaged or invalid draft, after
            // it was made visible above.
            buildDraftIcon(draftManager, (DraftHolder) holder, position);

            // Multi-select mode overrides the single-selection look: edit hidden, a larger 40 dp
            // mark and the overlay on every draft row, with the checked image only for selected
            // drafts.
            if (SysConfig.isDraftIsSelest){
                ((DraftHolder) holder).editButton.setVisibility(View.GONE);
                ((DraftHolder) holder).delButton.getLayoutParams().height = px40dp;
                ((DraftHolder) holder).delButton.getLayoutParams().width = px40dp;
                ((DraftHolder) holder).delButton.setVisibility(View.VISIBLE);
                ((DraftHolder) holder).delButton.setImageResource(IdController.getIntmipmap("ic_all_del_no"));
                ((DraftHolder) holder).viewSelect.setVisibility(View.VISIBLE);
                if(isExistence(draftManagers.get(position).getProjectDraft())){
                    ((DraftHolder) holder).delButton.setImageResource(IdController.getIntmipmap("ic_all_del_yes"));
                }
            }
        }else{
            ((DraftHolder) holder).showAD();
            // The one ad view is moved into whichever holder binds the ad row; removeAllViews on
            // its old parent detaches it, along with anything else in that parent.
            if(nativeAdView != null){
                ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                ((DraftHolder) holder).adView.addView(nativeAdView);
            }
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with a null parent, so the root's XML layout params are not applied from a
        // parent; the holder sets heights itself.
        final DraftHolder holder = new DraftHolder(View.inflate(context, IdController
            .getIntlayout("item_activity_home_draft"), null));
        // Holders are added and never removed, so the list grows with each holder RecyclerView
        // creates.
        viewHolderList.add(holder);
        return holder;
    }

    //选择全部
    public void selecAll()
    {
        // Adds the draft of every row; an ad row contributes null, which isExistence never
        // matches.
        selectProjectDraft.clear();
        for (int i = 0;i<draftManagers.size();i++){
            selectProjectDraft.add(draftManagers.get(i).getProjectDraft());
        }
        notifyDataSetChanged();
    }
    public void setAdView(View adView){
        // An empty list gets no ad; otherwise the ad row goes in at index 1, after the first
        // draft, shifting later drafts down one position. Each call inserts another ad row.
        if(draftManagers.size() <= 0)
            return;
        nativeAdView = adView;
        draftManagers.add(1,new ProjectDraftDraft(null,1));
        notifyDataSetChanged();
    }

    public void setDraftAdapterListener(DraftAdapterListener draftAdapterListener) {
        this.draftAdapterListener = draftAdapterListener;
    }

    public void setDraftManagers(List<ProjectDraftDraft> draftManagers)
    {
        // Replaces the list reference without a refresh; notifyDataSetChanged is needed for the
        // new rows to show.
        this.draftManagers = draftManagers;
    }


    /**
     * Serves both draft and ad rows; its listeners are set once here and find their row through
     * the position tag written on each bind.
     */
    private class DraftHolder extends RecyclerView.ViewHolder
    {
        View layout;
        ImageView draftIcon;
        View viewSelect;
        ImageView editButton;
        ImageView delButton;
        TextView time;
        /**
         * Holds the same view as ViewHolder.itemView and is used by the private findViewById.
         */
        View itemView;
        FrameLayout adView;

        public DraftHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            layout = itemView.findViewById(IdController.getIntid("layout"));
            adView = (FrameLayout) itemView.findViewById(IdController.getIntid("studio_ad_view"));
            draftIcon = (ImageView) findViewById(IdController.getIntid("draft_icon"));
            viewSelect = findViewById(IdController.getIntid("view_select"));
            editButton = (ImageView) findViewById(IdController.getIntid("btn_draft_edit"));
            delButton = (ImageView) findViewById(IdController.getIntid("img_del"));
            time = (TextView) findViewById(IdController.getIntid("draft_time_txt"));

            // Opens the draft shown in this row; the tag holds the position from the latest bind.
            editButton.setOnClickListener(v -> {
                if(draftAdapterListener == null)
                    return;
                int pos = (int) v.getTag(IdController.getIntid("tag_first_id"));
                ProjectDraft projectDraft = draftManagers.get(pos).getProjectDraft();
                draftAdapterListener.onClickDraftEdit(projectDraft);
            });
            layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int tagId = IdController.getIntid("tag_first_id");
                    int pos = (int) v.getTag(tagId);
                    // Taps on an ad row are ignored.
                    if (draftManagers.get(pos).getType() != 0)
                        return;
                    selectPos = pos;
                    // In multi-select mode a tap toggles the draft in the selection and then falls
                    // through to the highlight update below.
                    if (SysConfig.isDraftIsSelest)
                    {
                        if(isExistence(draftManagers.get(selectPos).getProjectDraft()))
                            selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                        else
                            selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());
                    }else
                    {
                        // Tapping the highlighted row again clears the highlight; the listener
                        // then receives null because selectPos was already reset to -1.
                        if (selectPos == lastPos)
                        {
                            int pos1 = selectPos;
                            int pos2 = lastPos;
                            selectPos = -1;
                            lastPos = -1;
                            notifyItemChanged(pos1);
                            notifyItemChanged(pos2);
                            draftAdapterListener.onClickItem(selectPos == - 1 ? null : draftManagers.get(selectPos).getProjectDraft());
                            return;
                        }
                    }
                    // Otherwise the highlight moves and both the new and the previous row are
                    // rebound. For example, with lastPos 2 and a tap on row 5, rows 5 and 2
                    // refresh and lastPos becomes 5.
                    int posLast = lastPos;
                    lastPos = selectPos;
                    notifyItemChanged(selectPos);
                    notifyItemChanged(posLast);
                    draftAdapterListener.onClickItem(selectPos == - 1 ? null : draftManagers.get(selectPos).getProjectDraft());
                }
            });

            // A long press toggles this draft's selection. If multi-select mode was off it turns
            // it on and rebinds every row so all show selection marks; if already on, only this
            // row and the previous one refresh.
            layout.setOnLongClickListener(v -> {
                int tagId = IdController.getIntid("tag_first_id");
                int pos = (int) v.getTag(tagId);
                if (draftManagers.get(pos).getType() != 0)
                    return true;
                selectPos = pos;

                if(isExistence(draftManagers.get(selectPos).getProjectDraft()))
                    selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                else
                    selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());

                if(! SysConfig.isDraftIsSelest)
                {
                    SysConfig.isDraftIsSelest = true;
                    notifyDataSetChanged();
                }else{
                    notifyItemChanged(selectPos);
                    notifyItemChanged(lastPos);
                }
                lastPos = selectPos;
                draftAdapterListener.onLongClickItem(draftManagers.get(selectPos).getProjectDraft());
                return true;
            });

            // In multi-select mode the delete mark toggles selection like a row tap. Otherwise it
            // clears the highlight state and hands the draft and position to the listener, leaving
            // the removal to delProjectDraft.
            delButton.setOnClickListener(v -> {
                int tagId = IdController.getIntid("tag_first_id");
                int pos = (int) v.getTag(tagId);
                if (draftManagers.get(pos).getType() != 0)
                    return;
                selectPos = pos;
                if (SysConfig.isDraftIsSelest)
                {
                    if(isExistence(draftManagers.get(selectPos).getProjectDraft()))
                        selectProjectDraft.remove(draftManagers.get(selectPos).getProjectDraft());
                    else
                        selectProjectDraft.add(draftManagers.get(selectPos).getProjectDraft());

                    int posLast = lastPos;
                    lastPos = selectPos;
                    notifyItemChanged(selectPos);
                    notifyItemChanged(posLast);
                    draftAdapterListener.onClickItem(selectPos == - 1 ? null : draftManagers.get(selectPos).getProjectDraft());
                }else{
                    selectPos = -1;
                    lastPos = -1;
                    draftAdapterListener.onClickDraftDel(draftManagers.get(pos).getProjectDraft(), pos);
                }
            });

            editButton.setImageResource(
                IdController.getIntdrawable("btn_home_draft_edit_selector"));

            // Height is half of the screen width left after three 15 dp gaps. For example, a 1080
            // px screen at 3x density gives (1080 - 135) / 2 = 472 px after truncation.
            layout.getLayoutParams().height = (int) ((DisplayUtil.getScreenWidth(context) - (DisplayUtil.dip2px(context, 15.0F) * 3f)) / 2f);
            // The ad slot gets the same height so ad and draft rows are the same size.
            adView.getLayoutParams().height = (int) ((DisplayUtil.getScreenWidth(context) - (DisplayUtil.dip2px(context, 15.0F) * 3f)) / 2f);

        }
        private View findViewById(int id)
        {
            return itemView.findViewById(id);
        }
        //显示广告
        public void showAD(){
            // INVISIBLE rather than GONE keeps the hidden child's space in the layout.
            layout.setVisibility(View.INVISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
        //显示视频
        public void showMedia(){
            layout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 加载草稿的图标
     */
    private void buildDraftIcon(ProjectDraft mProjectDraft, DraftHolder holder, int position)
    {
        // A damaged draft, or one whose current memento fails checkValid, shows the missing image
        // and hides the edit button.
        boolean isDamage = mProjectDraft.checkDamage();
        int draftDamageIconResId = IdController.getIntmipmap("img_draft_miss_icon");
        if (isDamage)
        {
            holder.draftIcon.setImageResource(draftDamageIconResId);
            holder.editButton.setVisibility(View.GONE);
        }
        else
        {
            ProjectMemento mProjectMemento = mProjectDraft.getNowMemento();
            if (mProjectMemento.checkValid())
            {
                // The thumbnail comes from the first video of the current memento; with no path
                // nothing loads and the transparent image set on bind remains.
                String filePath = mProjectMemento.firstVideoPath();
                holder.editButton.setVisibility(View.VISIBLE);
                if (filePath != null)
                {
                    // The callback captures the holder and position from this bind, and by the
                    // time it runs that holder may show another row.
                    BitmapCache.CropCallback cropCallback = new BitmapCache.CropCallback()
                    {
                        private DraftHolder findHolderByPosition()
                        {
                            // Out-of-range positions return null before any lookup, so a row
                            // removed since the bind finds no holder.
                            if (layoutManager == null || position < 0 || position >= getItemCount())
                            {
                                return null;
                            }
                            DraftHolder result = null;
                            View itemView;
                            synchronized (layoutManager)
                            {
                                try
                                {
                                    // findViewByPosition gives null for a position that is not
                                    // laid out, and then no holder's view matches.
                                    itemView = layoutManager.findViewByPosition(position);
                                    synchronized (viewHolderList)
                                    {
                                        for (RecyclerView.ViewHolder tmp : viewHolderList)
                                        {
                                            if (tmp.itemView == itemView && tmp instanceof DraftHolder)
                                            {
                                                result = ((DraftHolder) tmp);
                                                break;
                                            }
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Any exception during the lookup is logged and null is
                                    // returned, so the callback falls back to the captured holder.
                                    e.printStackTrace();
                                }
                            }
                            return result;
                        }

                        @Override
                        public void onBitmapCropFinish(Bitmap bitmap, boolean isBind)
                        {
                            // Null or already recycled bitmaps are dropped.
                            if (bitmap != null && !bitmap.isRecycled())
                            {
                                DraftHolder tempHolder;
                                // When isBind is false, the holder captured at bind time may since
                                // have been recycled for another row. The holder now showing this
                                // position is used instead, and the captured one is used only when
                                // none is found and it still shows this position.
                                if (!isBind && (tempHolder = findHolderByPosition()) != null)
                                {
                                    tempHolder.draftIcon.setImageBitmap(bitmap);
                                }
                                else if (isBind || holder.getLayoutPosition() == position)
                                {
                                    holder.draftIcon.setImageBitmap(bitmap);
                                }
                            }
                        }
                    };
                    if (filePath.contains("file://"))
                    {
                        IconBitmapPool.getSingleton().getBitmap(context, Uri.parse(filePath),
                            bitmap -> cropCallback.onBitmapCropFinish(bitmap,
                                false));
                        return;
                    }
                    BitmapCache.getInstance().loadBitmap(AppContextHolder.instance,
                        filePath, cropCallback);
                }
                return;
            }
            // Reached when the memento is not valid.
            holder.draftIcon.setImageResource(draftDamageIconResId);
            holder.editButton.setVisibility(View.GONE);
        }

    }

    /**
     * 找到指定位置的holder
     */
    private DraftHolder findHolderByPosition(int position)
    {
        // Same lookup as the callback's own copy, for an explicit position: null when there is no
        // layout manager, the position is out of range or no created holder owns the laid-out
        // view.
        if (layoutManager == null || position < 0 || position >= getItemCount())
        {
            return null;
        }
        DraftHolder result = null;
        View itemView;
        synchronized (layoutManager)
        {
            try
            {
                itemView = layoutManager.findViewByPosition(position);
                synchronized (viewHolderList)
                {
                    for (RecyclerView.ViewHolder tmp : viewHolderList)
                    {
                        if (tmp.itemView == itemView && tmp instanceof DraftHolder)
                        {
                            result = ((DraftHolder) tmp);
                            break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    //草稿类，type 为 0 时是草稿，否则是广告
    public static class ProjectDraftDraft{
        /**
         * Null for an ad row.
         */
        ProjectDraft projectDraft;
        /**
         * Checked by onBindViewHolder and every tap handler; setAdView uses 1.
         */
        int type;
        public ProjectDraftDraft(ProjectDraft projectDraft,int type) {
            this.projectDraft = projectDraft;
            this.type = type;
        }

        public ProjectDraft getProjectDraft() {
            return projectDraft;
        }

        public int getType() {
            return type;
        }

        /**
         * Changing the draft or type of a listed entry shows only after that row is next bound.
         */
        public void setProjectDraft(ProjectDraft projectDraft) {
            this.projectDraft = projectDraft;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
