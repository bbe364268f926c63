/*
 * Text view subclass that adds no behaviour of its own: each of its three constructors passes its
 * arguments straight to AppCompatTextView.
 */
package com.obmedex.proads.onlinemusic.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueenTextView extends AppCompatTextView {

	public MarqueenTextView(Context context) {
		super(context);
	}

	public MarqueenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueenTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	}
