/*
 * Shows a sideways-scrolling list of cutout shapes. The layout inflates its own children, connects
 * the RecyclerView to a ShapeAdapter, and passes a caller's click listener to that adapter so the
 * caller learns which shape was tapped.
 */
package nobo.svideop.cutoutlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.glitch.R;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.cutoutlayout.widget.adapter.ShapeAdapter;

public class CutoutShapeLayout extends FrameLayout {

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private ShapeAdapter adapter;

    public CutoutShapeLayout(Context context) {
        this(context, null);
    }

    public CutoutShapeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so initViews runs on every construction path, whether
     * the view is built in code or from XML.
     */
    public CutoutShapeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater)this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children to this layout, which is why findViewById on
        // this view can find shape_list next.
        inflater.inflate(R.layout.layout_shape, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.shape_list);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ShapeAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapter calls this listener on each item tap, passing the row view, its position and its
     * shape resource.
     */
    public void setShapeListener(ShapeAdapter.myInterf listener){
       if (adapter != null){
           adapter.setListener(listener);
       }
    }

}
