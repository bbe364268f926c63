/*
 * Hosts a StickerCanvasView that shows text and label stickers built from TextDrawer objects, and
 * acts as that canvas's StickerCallback. addTextView and addLabelView render a sticker, shrink it
 * to fit the surface, centre it and make it the selected sticker; changeTextView re-renders the
 * selected sticker after its text changes. changeSufaceSize resizes the surface on the Handler,
 * moves existing stickers in proportion to the size it recorded last, and then records the new
 * size. The canvas callbacks keep seletedSticker current, remove a sticker when its edit button is
 * pressed, and on a double click hand its TextDrawer back to the InstaTextView set through
 * setInstaTextView.
 */
package nobo.svideop.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

import nobo.svideop.lib.instatextview.R;
import nobo.svideop.lib.instatextview.labelview.LabelSticker;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.text.sticker.core.SmallTextSticker;
import nobo.svideop.lib.sticker.core.Sticker;
import nobo.svideop.lib.sticker.core.StickerItem;
import nobo.svideop.lib.sticker.callback.StickerCallback;
import nobo.svideop.lib.sticker.view.StickerCanvasView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class ShowTextStickerView extends FrameLayout implements StickerCallback {

	/**
	 * Set as the canvas's tag to mark it as the text view's canvas.
	 */
	public enum StickerCanvasLocation {
		TextView, Other
	}

	protected StickerCanvasView surfaceView;


	private RelativeLayout rootLayout;
	private InstaTextView instaTextView;

	/**
	 * Last added or selected sticker; changeTextView and onDoubleClicked act on it.
	 */
	protected Sticker seletedSticker;
	/**
	 * Surface size recorded by changeSufaceSize; it stays zero until that method first runs, and
	 * while it is zero no stickers are moved.
	 */
	private float surfaceHeight = 0;
	private float surfaceWidth = 0;


	private Handler handler = new Handler();

	/**
	 * Passed to the canvas through setTouchResult when stickers are added.
	 */
	private boolean isTouchResult = false;

	public ShowTextStickerView(Context context) {
		super(context);
		iniView();
	}

	public ShowTextStickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	/**
	 * The canvas comes from the inflated layout and starts rendering at once, with this view
	 * registered for its callbacks.
	 */
	private void iniView() {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootLayout = (RelativeLayout) inflater.inflate(R.layout.show_text_view,
				null);
		addView(rootLayout);

		surfaceView = (StickerCanvasView) rootLayout
				.findViewById(R.id.text_surface_view);
		surfaceView.setTag(StickerCanvasLocation.TextView);
		surfaceView.startRender();
		surfaceView.setStickerCallBack(this);
		surfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Places and sizes the canvas inside the RelativeLayout: API 11 and later position it with
	 * setX and setY, and older versions use margins. The int casts drop any fractions of rect.
	 */
	private void setSurfaceSize(RectF rect) {
		if (surfaceView == null) {
			return;
		}
		RelativeLayout.LayoutParams layoutParams;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			surfaceView.setX(rect.left);
			surfaceView.setY(rect.top);
			layoutParams = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
		} else {
			layoutParams = new RelativeLayout.LayoutParams((int) rect.width(), (int) rect.height());
			layoutParams.leftMargin = (int) rect.left;
			layoutParams.topMargin = (int) rect.top;
		}
		surfaceView.setLayoutParams(layoutParams);
	}

	/**
	 * If the drawer is null or its text is empty, no sticker is added and the canvas is only shown
	 * and redrawn.
	 */
	public void addLabelView(TextDrawer bitmap) {
        int editWidth;
        int editHeight;
        LabelSticker drawableSticker;

        if (bitmap != null && bitmap.getTextString().length() != 0) {

			editWidth = surfaceView.getWidth();
			editHeight = surfaceView.getHeight();

			drawableSticker = new LabelSticker(getContext(), bitmap);
			drawableSticker.updateBitmap();

            float srcWidth = drawableSticker.getWidth();
            float srcHeight = drawableSticker.getHeight();
            float desWidth = srcWidth;
            float desHeight = srcHeight;

            Matrix baseMatrix = new Matrix();
            Matrix boxMatrix = new Matrix();
            Matrix langMatrix = new Matrix();

            float scaled = 1.0f;
            // A sticker with zero width or height skips the fitting and keeps its size.
            if (desWidth != 0 && desHeight != 0) {
                float ratio = desWidth / desHeight;
                // shrink until the sticker fits in five sixths of the surface width
                while (desWidth > editWidth - editWidth / 6.0f) {
                    desWidth = desWidth - 6.0f;
                }
                // Example: a surface 720 wide allows 600, so a 650 by 130 sticker shrinks in 6 px
                // steps to 596, and its height becomes (int)(596 / 5) = 119.
                desHeight = (int) (desWidth / ratio);
            }
            // Centres the sticker; a negative x falls back to 5 dp from the left, and a negative y
            // falls back to mid-height.
            float x = (editWidth - desWidth) / 2.0f;
            if (x < 0) {
                x = DisplayUtil.dip2pxFloat(getContext(), 5.0f);
            }
            float y = (editHeight - desHeight) / 2.0f;
            if (y < 0) {
                y = editHeight / 2;
            }

			// boxMatrix scales the rendered bitmap by this ratio and moves it to (x, y); the
			// canvas is then given the unscaled source size.
			scaled = desWidth / srcWidth;


            boxMatrix.setScale(scaled, scaled);
            boxMatrix.postTranslate(x, y);
            surfaceView.addSticker(drawableSticker, baseMatrix, boxMatrix, langMatrix);
            seletedSticker = drawableSticker;
            surfaceView.setFocusable(true);
			surfaceView.setTouchResult(isTouchResult);
			surfaceView.replaceCurrentStickerSize((int) srcWidth, (int) srcHeight);
        }

		if (surfaceView.getVisibility() != View.VISIBLE) {
			surfaceView.setVisibility(View.VISIBLE);
		}

        surfaceView.onShow();
		surfaceView.invalidate();
	}

	/**
	 * Unlike addLabelView, this also rejects null text, a lone newline and a missing canvas, and
	 * it fits the height as well as the width.
	 */
	public void addTextView(TextDrawer bitmap) {
		int editWidth;
		int editHeight;

		SmallTextSticker smallTextSticker;
		if (surfaceView != null && bitmap != null
				&& bitmap.getTextString() != null
				&& bitmap.getTextString().length() != 0
				&& !bitmap.getTextString().equals("\n")) {

			editWidth = surfaceView.getWidth();
			editHeight = surfaceView.getHeight();

			smallTextSticker = new SmallTextSticker(bitmap, editWidth);
			smallTextSticker.updateBitmap();

			float srcWidth = smallTextSticker.getWidth();
			float srcHeight = smallTextSticker.getHeight();
			float desWidth = srcWidth;
			float desHeight = srcHeight;

			Matrix baseMatrix = new Matrix();
			Matrix boxMatrix = new Matrix();
			Matrix langMatrix = new Matrix();

			float scaled = 1.0f;
			if (desWidth != 0 && desHeight != 0) {
				float ratio = desWidth / desHeight;
				// shrink until the sticker fits in five sixths of the surface, keeping its ratio
				while (desWidth > editWidth - editWidth / 6.0f) {
					desWidth = desWidth - 6.0f;
				}
				desHeight = (int) (desWidth / ratio);
				// Example: a 720 by 360 surface allows 600 by 300; a 500 by 400 sticker passes the
				// width loop, its height drops in 6 px steps to 298, and its width becomes 298 *
				// 1.25 = 372.5.
				while (desHeight > editHeight - editHeight / 6.0f) {
					desHeight = desHeight - 6.0f;
				}
				desWidth = desHeight * ratio;
			}
			float x = (editWidth - desWidth) / 2.0f;
			if (x < 0) {
				x = DisplayUtil.dip2pxFloat(getContext(), 5.0f);
			}
			float y = (editHeight - desHeight) / 2.0f;
			if (y < 0) {
				y = editHeight / 2;
			}

			scaled = desWidth / srcWidth;


			boxMatrix.setScale(scaled, scaled);
			boxMatrix.postTranslate(x, y);

			surfaceView.addSticker(smallTextSticker, baseMatrix, boxMatrix, langMatrix);
			seletedSticker = smallTextSticker;
			surfaceView.setFocusable(true);

			surfaceView.replaceCurrentStickerSize((int) srcWidth, (int) srcHeight);
			// Logs the font's 1-based position in InstaTextView's typeface list; a typeface
			// missing from the list logs order 0, because indexOf returns -1.
			if( InstaTextView.flurryAgentListener != null ){
				Map<String,String> map = new HashMap<String, String>();
				map.put("FontOrder", "order " +  (InstaTextView.getTfList().indexOf(bitmap.getTypeface()) + 1));
				InstaTextView.flurryAgentListener.logEvent("TextWidget", map);
			}
		}

		// Runs even when no sticker was added, so rejected text still leaves the canvas shown and
		// redrawn.
		if (surfaceView.getVisibility() != View.VISIBLE) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		surfaceView.onShow();
		surfaceView.invalidate();
		surfaceView.setTouchResult(isTouchResult);
	}


	/**
	 * Moves and resizes the canvas on a later Handler turn; unlike changeSufaceSize, it neither
	 * moves stickers nor records the size.
	 */
	public void changeShowSufaceSize(final RectF rectF) {
		handler.post(new Runnable() {

			public void run() {
				setSurfaceSize(rectF);
			}
		});
	}
	public void changeSufaceSize(final RectF rectF) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (surfaceView == null) {
					return;
				}



				// Example: going from 800 by 600 to 400 by 300 moves a sticker at (200, 150) to
				// (100, 75). A position past the new width or height is pulled back to six
				// sevenths of it, and a negative one becomes 0.
				if( surfaceWidth != 0 && surfaceHeight != 0){
					// move every sticker proportionally to the new surface size
					for (StickerItem stickerItem : surfaceView.getStickers()) {
						// Reaching a free puzzle sticker while the old surface is under 400 on
						// both sides stops the loop, so that sticker and every later one stay
						// where they are.
						if( stickerItem.getSticker().getIsFreePuzzleBitmap() && surfaceWidth < 400 && surfaceHeight < 400 ) {
							break;
						}
						float[] point = new float[9];
						// Entries 2 and 5 of the 3x3 values are the x and y translations.
						stickerItem.getMatrix().getValues(point);
						float minX = 0;
						float minY = 0;
						minX = (point[2] * rectF.width() ) / surfaceWidth;
						minY = (point[5] * rectF.height() ) / surfaceHeight;
						if( minX < 0 )
							minX = 0;
						if( minY < 0 )
							minY = 0;
						if( minX > rectF.width()){
							minX = rectF.width() - rectF.width() / 7;
						}
						if( minY > rectF.height()){
							minY = rectF.height() - rectF.height() / 7;
						}
						// setTranslate replaces the whole item matrix, so only the moved
						// translation is kept.
						stickerItem.getMatrix().setTranslate(minX, minY);
					}
				}



				// The size is recorded after the move so that the next call scales from this one.
				setSurfaceSize(rectF);

				surfaceWidth = rectF.width();
				surfaceHeight = rectF.height();
			}
		});
	}

	/**
	 * Re-renders the selected sticker from its TextDrawer and gives the canvas its new size; other
	 * sticker types are left as they are, and the canvas is shown and redrawn in every case.
	 */
	public void changeTextView(){
		SmallTextSticker smallTextSticker;
		LabelSticker labelSticker;
		int desW = 0;
		int desH = 0;
		if ( seletedSticker != null) {



			if ( seletedSticker instanceof SmallTextSticker) {
				smallTextSticker = (SmallTextSticker) seletedSticker;
				smallTextSticker.updateBitmap();
				desW = smallTextSticker.getWidth();
				desH = smallTextSticker.getHeight();


				surfaceView.replaceCurrentStickerSize(desW, desH);
			} else if (seletedSticker instanceof LabelSticker) {
				labelSticker = (LabelSticker) seletedSticker;
				labelSticker.updateBitmap();
				desW = labelSticker.getWidth();
				desH = labelSticker.getHeight();

				surfaceView.replaceCurrentStickerSize(desW, desH);
			}
		}

		if (surfaceView.getVisibility() != View.VISIBLE) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		surfaceView.onShow();
		surfaceView.invalidate();
	}


	/**
	 * Clears the canvas's stickers and drops both references; afterwards getStickerCount returns 0
	 * and the methods that check surfaceView for null do nothing.
	 */
	public void dipose(){
		this.instaTextView = null;
		if( surfaceView != null){
			surfaceView.clearStickers();
			surfaceView.destroyDrawingCache();
			surfaceView = null;
		}


	}

	@Override
	public void onImageDown(Sticker sticker) {
	}



	/**
	 * The canvas reports which sticker to remove. A text or label sticker frees its image, is
	 * removed, and the selection is cleared; any other sticker type stays in the canvas and
	 * becomes the selection.
	 */
	@Override
	public void editButtonClicked() {

		seletedSticker = surfaceView.getCurRemoveSticker();
		if (seletedSticker != null) {
			if ( seletedSticker instanceof SmallTextSticker) {
				((SmallTextSticker)seletedSticker).releaseImage();
				surfaceView.removeCurSelectedSticker();
				seletedSticker = null;
			} else if (seletedSticker instanceof LabelSticker) {
				((LabelSticker)seletedSticker).releaseImage();
				surfaceView.removeCurSelectedSticker();
				seletedSticker = null;
			}
		}
		System.gc();
	}

	public InstaTextView getInstaTextView() {
		return instaTextView;
	}

	/**
	 * Returns null when the canvas holds no stickers or has been disposed.
	 */
	public Bitmap getResultBitmap() {
		if (getStickerCount() > 0) {


			return surfaceView.getResultBitmap();
		}

		return null;
	}


	public int getStickerCount() {
		if (surfaceView == null) {
			return 0;
		}
		return surfaceView.getStickersCount();
	}

	public boolean isTouchResult() {
		return isTouchResult;
	}

	/**
	 * Only the canvas's flag is reset; isTouchResult keeps its value for later adds.
	 */
	@Override
	public void noStickerSelected() {
		surfaceView.setTouchResult(false);
	}

	/**
	 * Does nothing until setInstaTextView has been called. The edit runs on a later Handler turn:
	 * the editor receives the sticker's TextDrawer, the canvas hides, and then callDoubleClick is
	 * called.
	 */
	@Override
	public void onDoubleClicked() {
		if (instaTextView != null) {
			if (seletedSticker != null) {
				if ( seletedSticker instanceof SmallTextSticker) {
					final SmallTextSticker smallTextSticker = (SmallTextSticker) seletedSticker;
					handler.post(new Runnable() {

						@Override
						public void run() {
							instaTextView.editText(smallTextSticker
									.getTextDrawer());
							surfaceView.onHide();
							instaTextView.callDoubleClick();
						}
					});
				} else if (seletedSticker instanceof LabelSticker) {
					final LabelSticker labelSticker = (LabelSticker) seletedSticker;
					handler.post(new Runnable() {

						@Override
						public void run() {
							instaTextView.editLabel(labelSticker.getTextDrawer());
							surfaceView.onHide();
							instaTextView.callDoubleClick();
						}
					});
				}
			}
		}
	}

	public void setInstaTextView(InstaTextView instaTextView) {
		this.instaTextView = instaTextView;
	}
	public void setIsTouchResult(boolean isTouchResult) {
		this.isTouchResult = isTouchResult;
	}


	/**
	 * Removes everything from the inflated layout, including the original canvas, and uses the
	 * given canvas from then on; a null argument is ignored. This method neither adds the new
	 * canvas to the layout nor registers callbacks on it.
	 */
	public void setStickerCanvasView(StickerCanvasView surfaceView) {
		if (surfaceView != null) {
			rootLayout.removeAllViews();
			this.surfaceView = surfaceView;
		}

	}

	/**
	 * Any value other than VISIBLE only calls onHide, and the view's own visibility is left
	 * unchanged.
	 */
	public void setSurfaceVisibility(int visibility) {
		if (surfaceView == null) {
			return;
		}
		if (visibility == View.VISIBLE) {
			if (surfaceView.getVisibility() != View.VISIBLE) {
				surfaceView.setVisibility(View.VISIBLE);
			}
			surfaceView.onShow();
		} else {
			surfaceView.onHide();
		}
		surfaceView.invalidate();
	}

	/**
	 * A null sticker leaves the previous selection in place.
	 */
	@Override
	public void stickerSelected(Sticker sticker) {
		if( sticker != null ){
			seletedSticker = sticker;
		}
	}

}
