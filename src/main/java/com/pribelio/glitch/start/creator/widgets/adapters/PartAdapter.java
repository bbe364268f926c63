/*
 * Drives a horizontal strip of video part thumbnails with a filler view at each end and an
 * add-video button just before the trailing filler, so adapter position p maps to partShowList
 * index p-1. onBindViewHolder reads each PartShowHandler for thumbnail, duration, width and
 * transition icon, and wires listeners that update the shared selectPartPos, selectTransPos and
 * seletHolder state and report to OnItemClickListener and OnClickAutoMoveListener. Outside callers
 * drive highlight and drag state through clickPart, showMovePart/hideMovePart and the setters.
 * Every click listener returns early while setAutoPlay(true) is in effect, and release recycles
 * the thumbnails of all holders created so far.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.CircleImageView;
import com.pribelio.glitch.start.creator.widgets.PartShowHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lib.image.bitmap.util.ImageViewRecycler;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoTransition;
import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class PartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static int PART_HOLDER=1;
    private static int ADD_PART_HOLDER=2;
    private static int FILL_HOLDER=4;
    private Context context;
    private List<PartShowHandler> partShowList;
    private SimpleDateFormat formatter;
    /**
     * Selected part and selected transition, both as partShowList indexes; -1 means none.
     */
    private int selectPartPos=-1;
    private int selectTransPos=-1;
    /**
     * Index of the part being dragged; bind shows its shadow instead of the select and mask views.
     */
    private int movePos=-1;

    /**
     * Every PartHolder made by onCreateViewHolder, in creation order; clickPart and release walk
     * it.
     */
    private List<PartHolder> partHolderList;
    private OnItemClickListener onItemClickListener;
    private OnClickAutoMoveListener onClickAutoMoveListener;
    /**
     * Holder whose highlight is currently shown; hideSeletPart, showSeletPart and the move methods
     * act on it directly instead of rebinding.
     */
    private PartHolder seletHolder;
    private boolean isAudioOpen =true;
    /**
     * Widths of the leading and trailing filler views, in pixels, set in the constructor.
     */
    private int handPadding;
    private int endPadding;
    /**
     * Created on the constructing thread; onItemMove posts its delayed full refresh here.
     */
    private Handler handler=new Handler();

    public PartAdapter(Context context, List<PartShowHandler> partShowList) {
        this.context = context;
        // Both paddings start at half the screen width; for example a 1080 px screen at density 3
        // gives 540, then handPadding becomes 540-120=420 and endPadding 540-150=390.
        handPadding=endPadding= DisplayUtil.getScreenWidth(context)/2;
        endPadding-=DisplayUtil.dip2px(context,50);
        handPadding-=DisplayUtil.dip2px(context,40);
        this.partShowList=partShowList;
        // Formats a millisecond duration as minutes:seconds; the GMT zone stops the local offset
        // from shifting it, so 75000 ms prints "01:15".
        formatter=new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        partHolderList=new ArrayList<PartHolder>();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnClickAutoMoveListener(OnClickAutoMoveListener onClickAutoMoveListener) {
        this.onClickAutoMoveListener = onClickAutoMoveListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType==PART_HOLDER){
            View view= View.inflate(context, IdController.getIntlayout("item_video_part_list"),null);
            PartHolder holder=new PartHolder(view);
            // Records the holder so release can recycle its bitmap later.
            partHolderList.add(holder);
          return holder;
        }else if(viewType==ADD_PART_HOLDER){
       View view=View.inflate(context,IdController.getIntlayout("item_add_part_list"),null);
      return new AddPartHolder(view);
        }else if(viewType==FILL_HOLDER){
            // Fillers are bare views; onBindViewHolder gives them their size.
            View view=new View(context);
            return new FillHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int pos) {
        if(holder1 instanceof PartHolder)
        {
            PartHolder holder=(PartHolder)holder1;
            // adapter position 0 is the leading filler
            final int partPos=pos-1;
            holder.position = partPos;
            final PartShowHandler showHandler=partShowList.get(partPos);
            final VideoPart part= showHandler.getVideoPart();
            VideoTransition transition=part.getHeadTransition();
            // Parts with a transition slot get a working transition button; the others only show a
            // toast.
            if(showHandler.isTransition()){
                holder.transButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isAutoPlay)return;
                        // The first part's button is the audio toggle rather than a transition,
                        // matching the mute icon set further down.
                        if (partPos==0)
                        {
                            onItemClickListener.onClickAudio(view);
                            return;
                        }
                        VideoTransition transition=part.getHeadTransition();
                        // A transition can be chosen when one is already set or the part lasts at
                        // least 2000 ms; a 1500 ms part with no transition only gets the toast,
                        // while a 2500 ms one toggles selectTransPos.
                        if(transition!=null&&transition.getType()!= VideoTransition.TransitionType.NONE
                                ||!(part.getLengthInTime()<2000.0)){
                            if(selectTransPos==partPos){
                                selectTransPos=-1;
                            }else{
                                selectTransPos=partPos;
                            }
                            if(onItemClickListener!=null){
                                onItemClickListener.onClickTransition(view,part);
                            }
                            notifyDataSetChanged();
                        }else{
                            Toast.makeText(context,context.getResources().getString(IdController.getIntstring("video_short_not_transition")),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }else{
                // Holders are recycled, so the tag margin is reset to 3 dp here and raised to 43
                // dp below when the part has a transition slot.
                RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) holder.imgTag.getLayoutParams();
                layoutParams.leftMargin=DisplayUtil.dip2px(context,3);
                holder.imgTag.setLayoutParams(layoutParams);

                holder.transButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isAutoPlay)return;
                        Toast.makeText(context,context.getResources().getString(IdController.getIntstring("video_short_not_transition")),Toast.LENGTH_SHORT).show();
                    }
                });
            }


            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) holder.imgTag.getLayoutParams();

            if(showHandler.isTransition()){
                layoutParams.leftMargin=DisplayUtil.dip2px(context,43);
            }
            holder.imgTag.setLayoutParams(layoutParams);

            if(transition!=null&&transition.getType()!= VideoTransition.TransitionType.NONE){
                if(selectTransPos==partPos){
                    holder.transImage.setImageBitmap(transition.getSelectIconBitmap(context));
                }else{
                    holder.transImage.setImageBitmap(transition.getIconBitmap(context));
                }
            }else{
                holder.transImage.setImageResource(IdController.getIntmipmap("img_top_transitions"));
            }

            // For the first part the mute icon replaces whatever transition icon was chosen just
            // above, following isAudioOpen.
            if(partPos==0){
                if(isAudioOpen){
                    holder.transImage.setImageResource(IdController.getIntmipmap("img_top_mute"));
                }else{
                    holder.transImage.setImageResource(IdController.getIntmipmap("img_top_mute_pressed"));
                }
            }

            // The padding shrinks the selected transition icon by 2.5 dp per side and must be
            // cleared again for unselected rows.
            if(selectTransPos==partPos){
                int pa2=DisplayUtil.dip2px(context,2.5f);
                holder.transImage.setPadding(pa2,pa2,pa2,pa2);
            }else{
                holder.transImage.setPadding(0,0,0,0);
            }


            int bgSource=IdController.getIntdrawable("shape_part_no_bg");
            if(selectPartPos==partPos){
                holder.select.setBackgroundResource(IdController.getIntdrawable("shape_part_select_bg"));
            }else{
                holder.select.setBackground(null);
            }
            holder.mask.setBackgroundResource(bgSource);

            if(movePos==partPos){
                holder.shadow.setVisibility(View.VISIBLE);
                holder.select.setVisibility(View.GONE);
                holder.mask.setVisibility(View.GONE);
            }else{
                holder.shadow.setVisibility(View.GONE);
                holder.select.setVisibility(View.VISIBLE);
                holder.mask.setVisibility(View.VISIBLE);
            }

            VideoPart videoPart=showHandler.getVideoPart();
            // The filter tag appears only when the part uses its own filter and that filter has a
            // video filter set.
            if(!videoPart.isAloneFilter()||videoPart.getVideoPartFilters().getVideoFilter()==null){
                holder.filterTag.setVisibility(View.GONE);
            }else{
                holder.filterTag.setVisibility(View.VISIBLE);
            }


            // Releases the holder's previous bitmap before the new thumbnail is set.
            ImageViewRecycler.recycle(holder.image);
            long s=new Date().getTime();
            Bitmap bitmap=showHandler.getThumbBitmap();
            holder.image.setImageBitmap(bitmap);
            holder.image.setClipOutLines(true);
            holder.image.setClipRadius(DisplayUtil.dip2px(context,2));

            holder.timeText.setText(formatter.format(showHandler.getLengthInTime()));
            int pa6=DisplayUtil.dip2px(context,6);

            // Width comes from the show handler and height is MATCH_PARENT, so the strip
            // width follows each part's handler.
            RecyclerView.LayoutParams params= new RecyclerView.LayoutParams(showHandler.getWidth(),RecyclerView.LayoutParams.MATCH_PARENT);
            holder.itemView.setLayoutParams(params);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAutoPlay)return;
                    // Tapping the selected part clears the highlight and reports select=false;
                    // tapping another moves the highlight and reports select=true.
                    if(selectPartPos==partPos)
                    {
                        seletHolder.isSelect = false;
                        hideSeletPart();
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(holder, showHandler.getVideoPart(), partPos, false);
                            }
                    }else{
                        int oldPartPos=selectPartPos;
                        if(seletHolder!=null){
                            hideSeletPart();
                        }
                        seletHolder = holder;
                        seletHolder.isSelect = true;
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(holder, showHandler.getVideoPart(), partPos, true);
                        }
                        if(onClickAutoMoveListener!=null){
                            onClickAutoMoveListener.onSelect(showHandler.getVideoPart(),holder,partPos);
                        }
                        // Adapter positions are one past part indexes; when nothing was selected,
                        // oldPartPos is -1 and this refreshes position 0, the leading filler. The
                        // rebinds run on the next layout pass, after selectPartPos is updated
                        // below.
                        notifyItemChanged(oldPartPos+1);
                        notifyItemChanged(partPos+1);
                        selectPartPos = partPos;
                        showSeletPart();
                    }
                    // Any tap on a thumbnail also drops the transition selection.
                    cancelSelctTrans();

                }
            });
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if(isAutoPlay)return false;
                    hideSeletPart();
                    cancelSelctTrans();

                    seletHolder = holder;
                    seletHolder.isSelect = true;
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(holder, showHandler.getVideoPart(), partPos);
                    }
                    Vibrator vibrator= (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    // Returning false leaves the long press unconsumed, so the view's click
                    // listener also runs when the finger lifts.
                    return false;
                }
            });

        }else if(holder1 instanceof AddPartHolder){
            // The add-button item is a fixed 50 dp wide.
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(DisplayUtil.dip2px(context,50),RelativeLayout.LayoutParams.MATCH_PARENT);
            holder1.itemView.setLayoutParams(params);

            ((AddPartHolder) holder1).btnAddVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(isAutoPlay)return;
                    if(onItemClickListener!=null){
                        onItemClickListener.onAddVideoClick();
                    }
                }
            });
        }else if(holder1 instanceof FillHolder){
            RelativeLayout.LayoutParams params;
            int w=DisplayUtil.dip2px(context,50);
            // The leading filler uses handPadding and the trailing one endPadding; both are 50 dp
            // tall.
            if(pos==0){
                params= new RelativeLayout.LayoutParams(handPadding,w);
            }else{
                params= new RelativeLayout.LayoutParams(endPadding,w);
            }
            holder1.itemView.setLayoutParams(params);

        }
    }

    /**
     * Clears the transition selection and rebinds its row; with no selection, pos+1 is 0, the
     * leading filler.
     */
    public void cancelSelctTrans(){
        int pos=selectTransPos;
        selectTransPos=-1;
        notifyItemChanged(pos+1);

    }
    private boolean isAutoPlay=false;

    @Override
    public int getItemViewType(int position) {
        // first and last items are padding fillers, the one before the last is the add button
        if(position==0||position==getItemCount()-1){
            return FILL_HOLDER;
        }else if(position==getItemCount()-2){
            return ADD_PART_HOLDER;
        }
        return PART_HOLDER;
    }

    @Override
    public int getItemCount() {
        // Three extra rows: two fillers and the add button.
        return partShowList.size()+3;
    }

    /**
     * Highlights seletHolder directly without a rebind, so it must already be set.
     */
    public void showSeletPart(){
        seletHolder.select.setBackgroundResource(IdController.getIntdrawable("shape_part_select_bg"));
        seletHolder.mask.setBackgroundResource(IdController.getIntdrawable("shape_part_no_bg"));
    }
    /**
     * pos indexes partHolderList, which lists holders in the order they were created, not adapter
     * or part order.
     */
    public void showSeletPart(int pos){
        if (partHolderList != null) {
            partHolderList.get(pos)
                    .select.setBackgroundResource(IdController.getIntdrawable("shape_part_select_bg"));
            partHolderList.get(pos)
                    .mask.setBackgroundResource(IdController.getIntdrawable("shape_part_no_bg"));
        }
    }

    /**
     * Clears only the recorded holder's highlight in place, with no notify call; other rows pick
     * up the -1 when they are next bound.
     */
    public void hideSeletPart(){
        selectPartPos=-1;
        if(seletHolder!=null){
            seletHolder.select.setBackground(null);
            seletHolder.mask.setBackgroundResource(IdController.getIntdrawable("shape_part_no_bg"));
        }
    }

    /**
     * Selects part pos from outside by finding the view laid out at adapter position pos+1 and
     * matching it to a created holder. If that position is not laid out, no holder matches, null
     * is returned and the selection is left unchanged.
     */
    public PartHolder clickPart(RecyclerView.LayoutManager manager,int pos){
        View view=manager.findViewByPosition(pos+1);
        PartHolder holder=null;
        for(PartHolder holder1:partHolderList){
            if(holder1.itemView==view){
                holder=holder1;
                break;
            }
        }
        if(holder!=null){
            seletHolder=holder;
            selectPartPos=pos;
            holder.select.setBackgroundResource(IdController.getIntdrawable("shape_part_select_bg"));
            seletHolder.mask.setBackgroundResource(IdController.getIntdrawable("shape_part_no_bg"));
        }
        return holder;
    }

    /**
     * Setting movePos keeps the drag look on the selected part if it is rebound; transButton is
     * hidden but keeps its space.
     */
    public void showMovePart(){
        movePos=selectPartPos;
        if(seletHolder!=null){
            seletHolder.shadow.setVisibility(View.VISIBLE);
            seletHolder.select.setVisibility(View.GONE);
            seletHolder.mask.setVisibility(View.GONE);
            seletHolder.transButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Undoes showMovePart on the same holder and clears movePos.
     */
    public void hideMovePart(){
        movePos=-1;
        if(seletHolder!=null){
            seletHolder.shadow.setVisibility(View.GONE);
            seletHolder.select.setVisibility(View.VISIBLE);
            seletHolder.mask.setVisibility(View.VISIBLE);
            seletHolder.transButton.setVisibility(View.VISIBLE);
        }
    }

    public static class PartHolder extends RecyclerView.ViewHolder{
        public CircleImageView image;
        public TextView timeText;
        public View select;
        public View mask;
        public View shadow;
        public View filterTag;
        public ImageView imgTag;
        public View transButton;
        public boolean isSelect =false;
       public ImageView transImage;
        public int position;
        public RelativeLayout layout;
        public PartHolder(View itemView) {
            super(itemView);
            this.image= (CircleImageView) itemView.findViewById(IdController.getIntid("part_img"));
            this.timeText= (TextView) itemView.findViewById(IdController.getIntid("part_time"));
            this.select=itemView.findViewById(IdController.getIntid("item_select"));
            this.mask=itemView.findViewById(IdController.getIntid("item_mask"));
            this.shadow=itemView.findViewById(IdController.getIntid("item_shadow"));
            this.filterTag=itemView.findViewById(IdController.getIntid("filter_tag"));
            this.transButton=itemView.findViewById(IdController.getIntid("item_trans"));
            this.transImage= (ImageView) itemView.findViewById(IdController.getIntid("image_trans"));
            this.imgTag = (ImageView) itemView.findViewById(IdController.getIntid("img_tag"));
            this.layout = (RelativeLayout) itemView.findViewById(IdController.getIntid("layout"));
        }
    }

    public static class FillHolder extends RecyclerView.ViewHolder{

        public FillHolder(View itemView) {
            super(itemView);

        }
    }


    /**
     * Only animates the move and changes no data; the full refresh one second later rebinds every
     * row so each listener's captured partPos matches its new slot.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        },1000);

    }

    /**
     * Takes an adapter position, so adapter position 3 removes list index 2.
     */
    public void onItemDismiss(int position) {
        partShowList.remove(position-1);
        notifyItemRemoved(position);
    }

    /**
     * Full refresh so the first part's mute icon follows the new state.
     */
    public void setAudioOpen(boolean audioOpen) {
        isAudioOpen = audioOpen;
        notifyDataSetChanged();
    }

    public void release(){
        // Recycles each created holder's thumbnail and forgets the holders; calls that use them
        // later, such as clickPart, then find none.
        synchronized (this) {
            for (PartHolder holder : partHolderList) {
                ImageViewRecycler.recycle(holder.image);
            }
            partHolderList.clear();
        }

    }

    public int getSelectPartPos() {
        return selectPartPos;
    }

    public int getSelectTransPos() {
        return selectTransPos;
    }

    public interface OnItemClickListener{
        void onClickAudio(View view);
        void onClick();
        void onAddVideoClick();

        void onClickTransition(View view, VideoPart videoPart);

        void onItemLongClick(PartHolder holder, VideoPart part, int partPos);

        void onItemClick(PartHolder holder, VideoPart part, int partPos, boolean select);


    }

    public void setAutoPlay(boolean autoPlay) {
        isAutoPlay = autoPlay;
    }

    public List<PartHolder> getPartHolderList() {
        return partHolderList;
    }

    public static class AddPartHolder extends RecyclerView.ViewHolder {
        private ImageView btnAddVideo;
        public AddPartHolder(View itemView) {
            super(itemView);
            btnAddVideo= (ImageView) itemView.findViewById(IdController.getIntid("btn_add_video"));
        }
    }

    public interface OnClickAutoMoveListener{
        void onSelect(VideoPart part, PartHolder holder, int partPos);
    }
}
