/*
 * Shows the video size choices: customize, original, 1:1, 4:5, 16:9 and 9:16.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.glitch.R;

public class CropLayout extends FrameLayout {
	public CropLayout(Context context) {
		super(context);
		initView();
	}

	public CropLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_crops_size, null));
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		findViewById(R.id.btn_video_size_customize).setOnClickListener(l);
		findViewById(R.id.btn_video_size_original_size).setOnClickListener(l);
		findViewById(R.id.btn_video_size_1b1).setOnClickListener(l);
		findViewById(R.id.btn_video_size_4b5).setOnClickListener(l);
		findViewById(R.id.btn_video_size_16b9).setOnClickListener(l);
		findViewById(R.id.btn_video_size_9b16).setOnClickListener(l);
	}
}
