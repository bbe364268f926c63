/*
 * Shows a music list in a RecyclerView with one header row at adapter position 0, followed by one
 * row per MusicRes loaded once in the constructor. Because of the header, the list index is always
 * the adapter position minus one. Tapping a music row passes the MusicRes and its adapter position
 * to the listener, then moves the single highlighted row through update. Tapping the header calls
 * the listener's no-argument onClick. Both taps do nothing until setOnItemClickListener has been
 * called.
 */
package com.pribelio.glitch.start.creator.widgets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmedex.proads.onlinemusic.widgets.adapter.MusicInfoProvider;
import com.pribelio.glitch.start.creator.application.IdController;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	private static final int NORMAL_HOLDER = 1;
	private static final int HEAD_HOLDER = 0;
	private Context context;
	/**
	 * Adapter position of the highlighted row; -1 means no row is highlighted. Only update changes
	 * it.
	 */
	private int selectedPos = -1;
	private OnItemClickListener listener;
	private SimpleDateFormat formatter;
	private List<MusicRes> resList;

	public LibraryAdapter(Context context){
		this.context = context;
		resList = new MusicInfoProvider(context).getList();

		// Uses UTC so a millisecond count formats as elapsed minutes and seconds, e.g. 125000
		// becomes "02:05".
		formatter = new SimpleDateFormat("mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows, header included; otherwise the header adds one, so three
		// tracks give four rows.
		if (resList!=null){
			return resList.size()+1;
		}
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (position==0){
			return HEAD_HOLDER;
		}
		return NORMAL_HOLDER;
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof Holder){
			if (resList == null){
				return;
			}
			// Shifts past the header: adapter position 1 reads resList index 0.
			final MusicRes res = resList.get(position-1);
			Holder musicHolder = (Holder)holder;
			musicHolder.name.setText(res.getMusicName());
			musicHolder.author.setText(res.getMusicAuthor());
			musicHolder.time.setText(formatter.format(res.getMusicTotalTime()));
			if (selectedPos == position && position != 0) {
				musicHolder.selected.setImageResource(IdController.getIntmipmap("img_music_point_pressed"));
			}else {
				musicHolder.selected.setImageResource(IdController.getIntmipmap("img_music_point"));
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(res, position);
						// The highlight moves only when a listener is set, and only after the
						// listener has been told of the click.
						update(position);
					}
				}
			});
		}else {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick();
					}
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType==NORMAL_HOLDER){
			View view = LayoutInflater.from(context).inflate(IdController.getIntlayout("layout_library_item"), null, true);
			return new Holder(view);
		}else {
			View  view = LayoutInflater.from(context).inflate(IdController.getIntlayout("layout_item_scan"), null,true);
			// The header row fills the width and gets a fixed height of 74 dp, converted to
			// pixels.
			view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(context,74.0F)));
			return new HeadHolder(view);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}

	/**
	 * One callback takes the tapped track and its adapter position (not its list index); the other
	 * is for the header.
	 */
	public interface OnItemClickListener{
		void onClick(MusicRes res, int position);
		void onClick();
	}

	/**
	 * Redraws both the old and the new highlighted rows, so only one row shows the pressed image.
	 */
	public void update(int pos){
		int oldPos = selectedPos;
		selectedPos = pos;
		notifyItemChanged(oldPos);
		notifyItemChanged(selectedPos);
	}

	class HeadHolder extends RecyclerView.ViewHolder{

		public HeadHolder(View itemView) {
			super(itemView);
		}
	}

	class Holder extends RecyclerView.ViewHolder{
		private ImageView selected;
		private TextView name;
		private TextView author;
		private TextView time;

		Holder(View itemView) {
			super(itemView);
			selected = (ImageView)itemView.findViewById(IdController.getIntid("img_selected_music"));
			name = (TextView)itemView.findViewById(IdController.getIntid("txt_music_name"));
			author = (TextView)itemView.findViewById(IdController.getIntid("txt_music_author"));
			time = (TextView)itemView.findViewById(IdController.getIntid("txt_music_time"));
		}
	}
}
