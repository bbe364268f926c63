/*
 * Click handler tied to one adapter row: on tap it reports the row's view, position and shape
 * resource to the adapter's listener, and then moves the selection mark to that row.
 */
package nobo.svideop.cutoutlayout.widget.adapter;

import android.view.View;

class OnShapeClickListener implements View.OnClickListener {

    final int position;
    final ShapeAdapter.myHolder holder;
    final ShapeAdapter adapter;

    OnShapeClickListener(ShapeAdapter adapter, ShapeAdapter.myHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        adapter.listener.onItemClick(holder.itemView, position, adapter.shapeManager.getRes(position));
        adapter.setSelectPos(position);

    }
}
