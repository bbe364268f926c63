/*
 * Shows the transition resources of the shared TransManager as cells 1/6.5 of the screen wide,
 * each with an icon, a row of dots and a badge for resources with buy material. selectedPos marks
 * the one cell drawn with its selected icon. Tapping another cell moves the selection, while
 * tapping the selected cell again steps a TransGroupRes to its next child and wraps to the first.
 * Each tap rebinds the affected cells and reports the resource to TransAdapterListener. Every
 * created holder is kept in holderList, so release() can recycle all icon bitmaps at once.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.resources.TransGroupRes;
import com.pribelio.glitch.start.creator.resources.TransManager;

import lib.image.bitmap.util.ImageViewRecycler;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.TransRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TransAdapter extends RecyclerView.Adapter {

	private Context context;
	TransAdapterListener listener;

	private TransManager transManager;
	/**
	 * Defaults to 0, so the first resource is drawn selected until setSelectedPos changes it; -1
	 * means none.
	 */
	private int selectedPos;

	/**
	 * While false, taps on cells are ignored entirely.
	 */
	private boolean isCanClick = true;
	private List<MyHolder> holderList;

	public TransAdapter(Context context) {
		this.context = context;
		transManager = TransManager.getInstance(context);

		holderList = new ArrayList<>();
	}

	@Override
	public int getItemCount() {
		return transManager.getCount();
	}

	public int getSelectedPos() {
		return selectedPos;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int bindPos) {
		MyHolder myHolder = (MyHolder) holder;

		// The previous icon is recycled before the new bitmap is set on the reused view.
		ImageViewRecycler.recycle(myHolder.item);

		final TransRes res = (TransRes) transManager.getRes(bindPos);

		myHolder.item.setImageBitmap(selectedPos == bindPos ? res.getSelectedIcon() : res.getIconBitmap());

		myHolder.itemView.setTag(res);

		// The dot row is rebuilt from scratch on each bind, so rebinding does not pile up dots.
		myHolder.linearLayout.removeAllViews();

		if (res instanceof TransGroupRes) {
			TransGroupRes grouopRes = (TransGroupRes) res;

			TransRes nowRes = grouopRes.getNowRes();

			for (int i = 0; i < grouopRes.getCount(); i++) {

				TransRes childRes = grouopRes.getTransRes(i);
				FrameLayout frameLayout = new FrameLayout(context);
				View viewCircle = new View(context);

				FrameLayout.LayoutParams params;
				// The current child of the selected group gets a 4dp yellow dot; other dots are
				// 2dp white, except the first at 4dp, each centred in a 4dp square frame.
				if (childRes == nowRes && selectedPos == bindPos) {
					viewCircle.setBackgroundResource(IdController.getIntdrawable("shape_dot_yellow") );
					params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 4f),
							DisplayUtil.dip2px(context, 4f));
				} else {
					viewCircle.setBackgroundResource(IdController.getIntdrawable("shape_dot_white"));
					params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 2f),
							DisplayUtil.dip2px(context, 2f));
					if (i == 0) {
						params = new FrameLayout.LayoutParams(DisplayUtil.dip2px(context, 4f),
								DisplayUtil.dip2px(context, 4f));
					}
				}
				params.gravity = Gravity.CENTER;

				frameLayout.addView(viewCircle, params);

				myHolder.linearLayout.addView(frameLayout, DisplayUtil.dip2px(context, 4f),
						DisplayUtil.dip2px(context, 4f));

				// An unselected group is reset to its first child, so selecting it again starts
				// from index 0.
				if (selectedPos != bindPos) {
					grouopRes.setNowRes(0);
				}

			}
		}
		myHolder.itemView.setOnClickListener(view -> {
			if (listener != null) {

				if (!isCanClick) return;

				int lastPos = selectedPos;
				selectedPos = bindPos;

				// A second tap on the selected group advances its current child; e.g. with 3
				// children, index 2 + 1 = 3 equals count and wraps to 0.
				if (lastPos == bindPos) {
					if (res instanceof TransGroupRes) {
						TransGroupRes grouopRes = (TransGroupRes) res;

						int count = grouopRes.getCount();
						TransRes nowRes = grouopRes.getNowRes();
						int index = grouopRes.indexOf(nowRes) + 1;
						grouopRes.setNowRes(index == count ? 0 : index);
					}
				} else {
					notifyItemChanged(lastPos);
				}

				notifyItemChanged(bindPos);

				listener.onSelectTrans(res);
			}
		});

		// The badge icon follows the material's isLook flag; resources without buy material hide
		// the badge but keep its space.
		if (res.getBuyMaterial() != null) {
			myHolder.vipp.setVisibility(View.VISIBLE);
			boolean islook=res.getBuyMaterial().isLook();
			myHolder.vipp.setImageDrawable(islook ?context.getResources().getDrawable(IdController.getIntmipmap("img_magoad_icon01")) :context.getResources().getDrawable(IdController.getIntmipmap("img_magoad_seen_icon")));
		} else {
			myHolder.vipp.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(IdController.getIntlayout("layout_trans_item"), null, true);

		// Each cell is screen width / 6.5 wide; e.g. 1080 / 6.5 = 166px after truncation.
		int width = (int) (DisplayUtil.getScreenWidth(context) / 6.5F );
		convertView.setLayoutParams(new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.MATCH_PARENT));

		MyHolder myHolder = new MyHolder(convertView);

		holderList.add(myHolder);

		return myHolder;
	}

	/**
	 * Recycles the icon of every holder this adapter created and forgets them.
	 */
	public void release() {
		for (MyHolder holder : holderList) {
			ImageViewRecycler.recycle(holder.item);
		}

		holderList.clear();
	}

	class MyHolder extends RecyclerView.ViewHolder {

		private ImageView item;
		private ImageView vipp;
		private LinearLayout linearLayout;

		public MyHolder(View view) {
			super(view);

			item = (ImageView) view.findViewById(IdController.getIntid("img_trans_icon") );
			linearLayout = (LinearLayout) view.findViewById(IdController.getIntid("trans_ll") );
			vipp = (ImageView) view.findViewById(IdController.getIntid("image_vipp"));
		}
	}

	public void setListener(TransAdapterListener listener) {
		this.listener = listener;
	}

	public void setCanClick(boolean canClick) {
		isCanClick = canClick;
	}

	public interface TransAdapterListener {
		/**
		 * 转场选中事件
		 */
		void onSelectTrans(TransRes trans);
	}

	/**
	 * Rebinds the previous cell and, unless the selection is being cleared with -1, the new one.
	 */
	public void setSelectedPos(int pos) {
		int lastPos = selectedPos;
		selectedPos = pos;

		notifyItemChanged(lastPos);
		if (selectedPos != -1) {
			notifyItemChanged(pos);
		}
	}
}
