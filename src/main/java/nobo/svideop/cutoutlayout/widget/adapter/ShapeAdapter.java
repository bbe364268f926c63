/*
 * Builds the rows of the shape list from ShapeManager. Each row shows the shape's icon, and only
 * the selected row shows a selection mark. A tap notifies the myInterf listener first and then
 * moves the selection, which redraws the old and new rows.
 */
package nobo.svideop.cutoutlayout.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelio.glitch.R;

import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.cutoutlayout.shape.ShapeManager;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class ShapeAdapter extends RecyclerView.Adapter<ShapeAdapter.myHolder> {

    public interface myInterf{
        void onItemClick(View v, int pos, WBRes res);
    }

    ShapeManager shapeManager;
    private Context context;
    myInterf listener;

    /**
     * Starts at 0, so the first shape is marked as selected before any tap.
     */
    private int selectedPos = 0;

    public void setListener(myInterf listener) {
        this.listener = listener;
    }

    public ShapeAdapter(Context context){
        this.context = context;
        // The row count and every bound resource come from this manager.
        shapeManager = ShapeManager.getInstance(context);
    }

    @Override
    public ShapeAdapter.myHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_shape, null, true);
        // Each row is DisplayUtil.dip2px(context, 80) pixels wide and fills the list's height, so
        // in the horizontal list the icons sit side by side.
        v.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dip2px(context, 80.0F),
                ViewGroup.LayoutParams.MATCH_PARENT));
        ShapeAdapter.myHolder holder = new ShapeAdapter.myHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return shapeManager.getCount();
    }

    @Override
    public void onBindViewHolder(ShapeAdapter.myHolder myHolder, final int i) {
        final WBRes res = shapeManager.getRes(i);
        myHolder.iconView.setImageBitmap(res.getIconBitmap());
        myHolder.itemView.setTag(res);
        // Rows are recycled, so visibility is set both ways here; otherwise a reused view could
        // keep a stale mark.
        myHolder.selectView.setVisibility(i == selectedPos ? View.VISIBLE : View.INVISIBLE);

        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(myHolder.itemView, i, shapeManager.getRes(i));
                setSelectPos(i);
            }
        });
    }

    /**
     * Only the previous and the new rows rebind. For example, moving from 0 to 3 redraws rows 0
     * and 3, and reselecting row 3 notifies row 3 twice.
     */
    public void setSelectPos(int selectedPos) {
        int oldPos = this.selectedPos;
        this.selectedPos = selectedPos;
        notifyItemChanged(oldPos);
        notifyItemChanged(this.selectedPos);
    }

    class myHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView selectView;

        public myHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.img_res);
            selectView = (ImageView) view.findViewById(R.id.img_select);

        }
    }
}
