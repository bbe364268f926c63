/*
 * Lists the typefaces from InstaTextView as rows, each showing the app name drawn in one typeface,
 * with a mask on the selected row. A tap reads the row's position from the text view's tag and
 * reports it to the optional OnItemPositionListener. It then calls setSelection, which rebinds the
 * old and new rows to move the mask.
 */
package nobo.svideop.animtext.widgets.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.animtext.R;
import nobo.svideop.lib.instatextview.textview.AppNames;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.Holder> {

    private Context mContext;
    private String appName;
    private List<Typeface> tfList;

    //当前选中下标
    private int selectionItem = 0;

    public FontAdapter(Context context) {
        mContext = context;
        // The typeface list is taken once, at construction, and its size is the item count.
        this.tfList = InstaTextView.getTfList();
        appName = AppNames.getAppName(context.getPackageName());
    }

    /**
     * Ids are equal to positions.
     */
    @Override public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return tfList.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Text is filled only when the position is inside the list; the mask is updated either
        // way.
        if (tfList.size() > position) {
            holder.textView1.setText(appName);
            holder.textView1.setTypeface(tfList.get(position));
            // Stores the position on the view so the click handler reads the row's own index from
            // the tag.
            holder.textView1.setTag(position);
            holder.textView1.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    int item = (int) view.getTag();

                    if (onItemPositionListener != null) {
                        onItemPositionListener.onClickItem(item);
                    }
                    setSelection(item);
                }
            });
        }

        // Row 0 is masked at first, since selectionItem starts at 0.
        holder.mask.setVisibility(selectionItem == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_font_list, null);
        return new Holder(view);
    }

    public class Holder extends RecyclerView.ViewHolder {

        public TextView textView1;
        public View    mask;

        public Holder(View view) {
            super(view);
            textView1 = (TextView) view.findViewById(R.id.text_view);
            mask = view.findViewById(R.id.mask_view);
            // Each row spans the full width at a fixed height of 60dp.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext,60)));
        }
    }

    public interface OnItemPositionListener {
        void onClickItem(int position);
    }

    private OnItemPositionListener onItemPositionListener;

    public void setOnItemPositionListener(OnItemPositionListener l){
        this.onItemPositionListener = l;
    }

    /**
     * The old index is kept before it is overwritten so both rows are rebound; for example, moving
     * from 2 to 5 refreshes rows 2 and 5.
     */
    public void setSelection(int position){
        int cacheItem = selectionItem;
        this.selectionItem = position;

        notifyItemChanged(cacheItem);//反选
        notifyItemChanged(selectionItem);//设置新选中
    }

}
