/*
 * Shows a background picker with two horizontal lists, one of styles and one of colors. A pick in
 * either list calls `updata` on the other list's adapter, then forwards the chosen `WBRes` to the
 * caller's listener. On creation, each list scrolls to the last selection stored in its adapter's
 * static `seletPos`, so the position carries over when the bar is rebuilt.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.widgets.adapters.BackgroundColorAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.BackgroundStyleAdapter;
import com.pribelio.glitch.start.creator.widgets.adapters.OnClickResListener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nobo.svideop.lib.resource.WBRes;

public class BackgroundBar extends FrameLayout {

	private RecyclerView recyclerStyle;

	private RecyclerView recyclerColor;

	private BackgroundStyleAdapter styleAdapter;

	private BackgroundColorAdapter colorAdapter;

	public BackgroundBar(Context context) {
		super(context, null);
		initLayout(context);
	}

	public BackgroundBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public BackgroundBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	public BackgroundBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initLayout(context);
	}

	/**
	 * All four constructors funnel here, so the inflation and list setup happen exactly once per
	 * instance.
	 */
	private void initLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(IdController.getIntlayout("layout_background_bar"), this, true);
		// A click listener, even null, makes the root clickable, so taps on the bar don't fall
		// through to views beneath it.
		findViewById(IdController.getIntid("layout")).setOnClickListener(null);

		recyclerStyle = findViewById(IdController.getIntid("recycler_style"));
		recyclerColor = findViewById(IdController.getIntid("recycler_color"));
		styleAdapter = new BackgroundStyleAdapter(context);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerStyle.setLayoutManager(linearLayoutManager);
		recyclerStyle.setAdapter(styleAdapter);

		colorAdapter = new BackgroundColorAdapter(context);
		LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(context);
		linearLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
		recyclerColor.setLayoutManager(linearLayoutManager1);
		recyclerColor.setAdapter(colorAdapter);
		// `-1` means nothing has been picked. For example, a stored 5 scrolls color item 5 into
		// view.
		if (BackgroundColorAdapter.seletPos != -1) {
			recyclerColor.scrollToPosition(BackgroundColorAdapter.seletPos);
		}
		if (BackgroundStyleAdapter.seletPos != -1) {
			recyclerStyle.scrollToPosition(BackgroundStyleAdapter.seletPos);
		}
	}

	/**
	 * Wires only the back button.
	 */
	public void setOnClik(OnClickListener onClickListener) {
		findViewById(IdController.getIntid("btn_back")).setOnClickListener(onClickListener);
	}

	public void setResListener(final OnClickResListener resListener) {
		// Each list refreshes the other before forwarding, so the other list can redraw its
		// selection state after a pick.
		colorAdapter.setBgListener(new OnClickResListener() {
			@Override
			public void onClick(WBRes res) {
				styleAdapter.updata();
				resListener.onClick(res);
			}
		});
		styleAdapter.setBgListener(new OnClickResListener() {
			@Override
			public void onClick(WBRes res) {
				colorAdapter.updata();
				resListener.onClick(res);
			}
		});
	}
}
