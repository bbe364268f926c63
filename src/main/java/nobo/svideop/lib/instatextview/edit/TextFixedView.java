/*
 * Keeps a TextDrawer in step with the typed text and paints that drawer instead of the edit text's
 * own content. A TextWatcher copies each change into the drawer, and onDraw centres the drawer's
 * text and adds a caret. A handler toggles the caret every 500 ms while blinking. setTextDrawer
 * attaches a drawer, loadImage starts the blink, and dispose stops it and detaches the drawer.
 * With no drawer, edits and drawing do nothing.
 */
package nobo.svideop.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import nobo.svideop.lib.instatextview.text.TextDrawer;

/**
 * Input box of the text editor. What is typed goes into its TextDrawer, which it draws centred in
 * place of the plain edit text, with a blinking caret after the last character.
 */
public class TextFixedView extends EditText {
    private TextDrawer textDrawer;
    private boolean showCaretFlag;
    private boolean caretOn;
    private boolean blinking;
    private Paint caretPaint;
    /**
     * Posts to the thread that created the view.
     */
    private Handler handler = new Handler();
    /**
     * Flips the caret and reposts itself while blinking is set; clearing the flag ends the loop
     * after its next run.
     */
    private Runnable blink = new Runnable() {
        @Override
        public void run() {
            caretOn = !caretOn;
            invalidate();
            if (blinking) {
                handler.postDelayed(this, 500);
            }
        }
    };

    public TextFixedView(Context context) {
        super(context);
        iniView();
    }

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        caretPaint = new Paint();
        caretPaint.setColor(Color.WHITE);
        caretPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textDrawer != null) {
                    textDrawer.setText(s.toString());
                    invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipping super means the EditText's own text is never painted.
        if (textDrawer == null) {
            return;
        }
        Rect text = textDrawer.getTextContentRect();
        // Centres the text box: a 600 px wide view and 200 px of text give x = 200.
        int x = (getWidth() - text.width()) / 2;
        int y = (getHeight() - text.height()) / 2;
        textDrawer.drawInCanvas(canvas, x, y);
        if (showCaretFlag && caretOn) {
            Rect[] rects = textDrawer.getDrawTextRects();
            Rect content = textDrawer.getContentRect();
            // padding is half the gap between the content and text widths, so subtracting it moves
            // the last rect's right edge into text coordinates. With no rects the caret sits
            // mid-text.
            int padding = (content.width() - text.width()) / 2;
            float caretX = x + (rects.length > 0 ? rects[rects.length - 1].right - padding : text.width() / 2f);
            // The caret runs one text size up from the text's bottom edge.
            canvas.drawLine(caretX, y + text.height() - textDrawer.getTextSize(), caretX, y + text.height(), caretPaint);
        }
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * Null ends the editing: the box empties and draws nothing.
     */
    public void setTextDrawer(TextDrawer textDrawer) {
        // Cleared first so that the TextWatcher fired by setText leaves the text of both the old
        // and the new drawer alone.
        this.textDrawer = null;
        setText(textDrawer == null ? "" : textDrawer.getTextString());
        this.textDrawer = textDrawer;
        // Puts the cursor after the last character, where the caret is drawn.
        setSelection(length());
        invalidate();
    }

    public boolean isShowCaretFlag() {
        return showCaretFlag;
    }

    public void setShowCaretFlag(boolean showCaretFlag) {
        this.showCaretFlag = showCaretFlag;
        invalidate();
    }

    /**
     * Starts the caret blinking.
     */
    public void loadImage() {
        // The guard keeps a second call from posting another blink loop, which would double the
        // rate.
        if (!blinking) {
            blinking = true;
            handler.postDelayed(blink, 500);
        }
    }

    /**
     * Stops the caret and lets go of the drawer.
     */
    public void dispose() {
        blinking = false;
        handler.removeCallbacks(blink);
        textDrawer = null;
    }

    public void setTextAlign(TextDrawer.TEXTALIGN textAlign) {
        if (textDrawer != null) {
            textDrawer.setTextAlign(textAlign);
            invalidate();
        }
    }

    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadowAlign) {
        if (textDrawer != null) {
            textDrawer.setPaintShadowLayer(shadowAlign);
            invalidate();
        }
    }
}
