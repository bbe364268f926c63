/*
 * Shows the style editor for one animated text sticker. The bottom bar swaps which single panel
 * fills the shared `layout` container: the animation list, the font grid, colors or settings. Each
 * panel writes its changes straight into `animTextSticker` and then calls
 * `listener.onUpdateTextStyle` so the host can redraw. Every tab switch first empties the
 * container through `delAllView`, then builds a fresh panel. The constructor opens on the
 * animation list and turns the sticker's border on, and `release` turns it back off.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.view.SettingView;
import com.pribelio.glitch.start.creator.view.TextColorView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mobi.alriro.ffplayerlib.core.VideoProject;

import nobo.svideop.animtext.AnimTextSticker;
import nobo.svideop.animtext.DefaultAnimText;
import nobo.svideop.animtext.resources.AnimTextManager;
import nobo.svideop.animtext.resources.AnimTextRes;
import nobo.svideop.animtext.resources.TextColorRes;
import nobo.svideop.animtext.widgets.adapter.AnimTextAdapter;
import nobo.svideop.animtext.widgets.adapter.FontAdapter;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class AnimTextStyleView extends FrameLayout {

	private AnimTextBottomView animTextBottomView;
	private FrameLayout layout;
	private RecyclerView textAnimList;

	private RecyclerView fontList;
	private TextColorView textColorView;
	private SettingView settingView;
	private AnimTextStyleListener listener;
	private AnimTextSticker animTextSticker;
	private VideoProject videoProject;

	public AnimTextStyleView(Context context, AnimTextSticker animTextSticker, VideoProject videoProject) {
		super(context);
		this.animTextSticker = animTextSticker;
		this.videoProject = videoProject;
		iniView();
		// The border stays visible for as long as the editor is open; `release` sets it back to
		// false.
		animTextSticker.setShowBorder(true);
	}

	private void addColorView() {
		textColorView = new TextColorView(getContext());
		textColorView.iniColorState(animTextSticker);

		textColorView.setListener(new TextColorView.ChangeTextColorListener() {
			@Override
			public void onChangeBorder(TextColorRes res) {
				// `NONE` turns the border off and `COLOR` turns it on with the chosen color. Any
				// other color type leaves the border as it was, but the host is still notified.
				if (res.getColorType() == TextColorRes.ColorType.NONE) {
					animTextSticker.setUseBorder(false);
				} else if (res.getColorType() == TextColorRes.ColorType.COLOR) {
					animTextSticker.setUseBorder(true);
					animTextSticker.setBorderColor(res.getColor());
				}
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

			@Override
			public void onChangeShadow(TextColorRes res) {
				// If the sticker has no shadow direction yet, both `BLUR` and `COLOR` default it
				// to `RIGHT_BOTTOM` so the shadow is visible. `BLUR` uses a 2dp radius, while
				// `COLOR` uses a tiny nonzero radius that gives an almost sharp edge.
				if (res.getColorType() == TextColorRes.ColorType.BLUR) {
					if (animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
						animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
					}
					animTextSticker.setShadowColor(res.getColor());
					animTextSticker.setRadiusShadow(DisplayUtil.dpToPx(getContext(), 2f));
				} else if (res.getColorType() == TextColorRes.ColorType.COLOR) {
					if(animTextSticker.getShadowAlign() == TextDrawer.SHADOWALIGN.NONE) {
						animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.RIGHT_BOTTOM);
					}
					animTextSticker.setShadowColor(res.getColor());
					animTextSticker.setRadiusShadow(0.001f);
				} else if (res.getColorType() == TextColorRes.ColorType.NONE) {
					animTextSticker.setPaintShadowLayer(TextDrawer.SHADOWALIGN.NONE);
				}
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

			@Override
			public void onChangeText(TextColorRes res) {
				animTextSticker.setTextColor(res.getColor());
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}
		});
		layout.addView(textColorView);
	}

	private void addSettingView() {
		settingView = new SettingView(getContext());
		settingView.loadImage();
		layout.addView(settingView);
		// Sets the controls from the sticker's current shadow and alignment before the listener is
		// attached.
		settingView.iniSettingState(animTextSticker);

		settingView.setListener(new SettingView.SettingListener() {
			@Override
			public void onShadowAlign(TextDrawer.SHADOWALIGN shadowalign) {
				animTextSticker.setPaintShadowLayer(shadowalign);
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

			@Override
			public void onTextAlign(TextDrawer.TEXTALIGN textalign) {
				animTextSticker.setTextAlign(textalign);
				if (listener != null) {
					listener.onUpdateTextStyle();
				}
			}

		});
	}

	private void addTextFontList() {
		fontList = new RecyclerView(getContext());
		fontList.setLayoutManager(new GridLayoutManager(getContext(), 3));
		FontAdapter adapter = new FontAdapter(getContext());
		fontList.setAdapter(adapter);

		layout.addView(fontList);
		adapter.setOnItemPositionListener(integer -> {
			// The adapter position is used as an index into `InstaTextView.getTfList()`, so the
			// adapter's order must match that list.
			animTextSticker.setTypeface(InstaTextView.getTfList().get(integer));
			if (listener != null) {
				listener.onUpdateTextStyle();
			}
		});
		// Marks the sticker's current font by instance identity. If nothing matches, no selection
		// is set; if the same instance appears twice, the later position wins because every match
		// calls `setSelection`.
		int pos = 0;
		for (Typeface typeface : InstaTextView.getTfList()) {
			if (animTextSticker.getTypeface() == typeface) {
				adapter.setSelection(pos);
			}
			pos++;
		}
	}

	/**
	 * Each `del` method calls `removeAllViews` on the shared container, and `delAnimTextView` also
	 * releases the animation adapter.
	 */
	private void delAllView() {
		delColorView();
		delTextFontList();
		delAnimTextView();
		delSettingView();

	}

	private void delColorView() {
		layout.removeAllViews();
		textColorView = null;
	}

	private void delSettingView() {
		layout.removeAllViews();
		settingView = null;
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(IdController.getIntlayout("view_anim_text_stype"), this, true);
		// Setting a listener, even null, makes the root clickable, so taps on the panel are
		// consumed instead of reaching views behind it.
		findViewById(IdController.getIntid("layout")).setOnClickListener(null);
		animTextBottomView = (AnimTextBottomView) findViewById(IdController.getIntid("anim_text_bottom_view"));
		layout = (FrameLayout) findViewById(IdController.getIntid("text_style_fl"));

		// Buttons are told apart by view id. `bottom_key` clears every panel and adds none,
		// leaving the host to take over through `onClickKey`.
		animTextBottomView.setOnClickListener(v -> {

			if (v.getId() == IdController.getIntid("bottom_back")) {
				if (listener != null) {
					listener.onBack();
				}
			} else if (v.getId() == IdController.getIntid("bottom_typeface")) {
				delAllView();
				addTextFontList();
				if (listener != null) {
					listener.onClickNum("typeface");
				}
			} else if (v.getId() == IdController.getIntid("bottom_anim")) {

				delAllView();
				addAnimTextView();
				if (listener != null) {
					listener.onClickNum("animText");
				}
			} else if (v.getId() == IdController.getIntid("bottom_color")) {
				delAllView();
				addColorView();
				if (listener != null) {
					listener.onClickNum("color");
				}
			} else if (v.getId() == IdController.getIntid("bottom_setting")) {
				delAllView();
				addSettingView();
				if (listener != null) {
					listener.onClickNum("setting");
				}
			} else if (v.getId() == IdController.getIntid("bottom_key")) {
				delAllView();
				if (listener != null) {
					listener.onClickKey();
					listener.onClickNum("reEdite");
				}
			}
		});

		// The editor opens on the animation list, so `adapter` is non-null from construction on.
		addAnimTextView();
	}

	/**
	 * Holds the most recently built animation adapter; `update` and `updateAnimText` act on it.
	 */
	private AnimTextAdapter adapter;

	public void addAnimTextView() {
		textAnimList = new RecyclerView(getContext());
		AnimTextManager manager = new AnimTextManager(getContext());
		adapter = new AnimTextAdapter(getContext(), manager);
		// horizontal list
		textAnimList.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
		textAnimList.setAdapter(adapter);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		layout.addView(textAnimList, params);
		adapter.setListener(new AnimTextAdapter.OnClickAnimTextListener() {
			@Override
			public void onClickItem(AnimTextRes res, boolean islongClck) {
				// Applies the chosen animation class using the project's total duration, then
				// passes the sticker and the resource up to the host.
				animTextSticker.changeAnimation(res.getAnimClass(), videoProject.getDuration());

				// 把改变通知给上一级
				if (listener != null) {
					listener.onStartPreviewAnim(animTextSticker, islongClck, res);
					listener.onClickAnimt(res.getName());
				}
			}

		});

		// set selected option
		for (int i = 0; i < manager.getCount(); i++) {
			// Selects the first resource whose animation class is the same class as the sticker's
			// current animation. If none matches, the adapter keeps its own default selection.
			AnimTextRes atr = (AnimTextRes) manager.getRes(i);
			if (atr.getAnimClass() == animTextSticker.getAnimText().getClass()) {
				adapter.setSelectPos(i);
				break;
			}
		}
	}

	public void delAnimTextView() {
		layout.removeAllViews();
		// Only releases when a list exists. The cast relies on the list having been built by
		// `addAnimTextView`.
		if (textAnimList != null) {
			((AnimTextAdapter) textAnimList.getAdapter()).release();
		}
		textAnimList = null;
	}

	public void delTextFontList() {
		layout.removeAllViews();
		fontList = null;
	}

	public AnimTextSticker getAnimTextSticker() {
		return animTextSticker;
	}

	/**
	 * Empties the container, releases the animation adapter and hides the sticker border.
	 */
	public void release() {
		delAnimTextView();
		delColorView();
		if (animTextSticker != null) {
			animTextSticker.setShowBorder(false);
		}
		if (adapter != null) {
			adapter = null;
		}
	}

	public void setListener(AnimTextStyleListener listener) {
		this.listener = listener;
		// Fires once right away so the host applies the sticker's current style as soon as it
		// subscribes.
		this.listener.onUpdateTextStyle();
	}

	public void update() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Resets the sticker to `DefaultAnimText` and moves the selection to the first item to keep
	 * the two in step. This only runs if the animation list was built at least once.
	 */
	public void updateAnimText() {
		if (adapter != null) {
			if (textAnimList != null) {
				textAnimList.scrollToPosition(0);
			}
			animTextSticker.changeAnimation(DefaultAnimText.class, videoProject.getDuration());
			adapter.setSelectPos(0);
			adapter.notifyDataSetChanged();
		}
	}

	public interface AnimTextStyleListener {
		public void onStartPreviewAnim(AnimTextSticker view, boolean islongClick, AnimTextRes res);

		public void onUpdateTextStyle();

		/**
		 * Receives a tab tag: `typeface`, `animText`, `color`, `setting` or `reEdite`.
		 */
		public void onClickNum(String num);

		public void onClickAnimt(String animName);

		public void onBack();

		public void onClickKey();
	}

}
