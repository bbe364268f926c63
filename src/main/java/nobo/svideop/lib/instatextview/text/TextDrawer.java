/*
 * Holds a text and its style in a Paint and, whenever a change affects layout, precomputes a rect
 * for each glyph and the overall content size, so drawing only replays those positions. setText,
 * setTextSize, setTextAlign and setTypeface rerun layout. The colour and shadow setters only
 * affect the next drawInCanvas, which reads the cached arrays. Stickers size their bitmaps from
 * getContentRect and getTextContentRect, then call drawInCanvas to paint into them.
 */
package nobo.svideop.lib.instatextview.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.instatextview.textview.InstaTextView;

/**
 * Lays out a possibly multi-line text, one glyph at a time, and draws it. Every visible
 * character gets a rect in reading order (newlines have none), relative to the content rect,
 * which is the text block plus a padding on each side.
 */
public class TextDrawer {

    /**
     * Shadow directions. Settings bars map their positions onto this order.
     */
    public enum SHADOWALIGN {
        NONE, CENTER, TOP, RIGHT_TOP, RIGHT, RIGHT_BOTTOM, BOTTOM, LEFT_BOTTOM, LEFT, LEFT_TOP
    }

    public enum TEXTALIGN {
        LEFT, CENTER, RIGHT
    }

    private String text;
    /**
     * Visible characters of all lines in reading order; index i here matches drawTextRects[i] and
     * boundsTextRects[i].
     */
    private CharSequence[] chars;
    private Paint paint;
    private Typeface typeface;
    private TEXTALIGN textAlign = TEXTALIGN.CENTER;
    private SHADOWALIGN shadowAlign = SHADOWALIGN.NONE;
    private int textColor = Color.WHITE;
    private int textAlpha = 255;

    private Rect[] drawTextRects;
    private Rect[] boundsTextRects;
    /**
     * The text block plus padding on every side; textContentRect is the block alone, and both are
     * anchored at 0,0.
     */
    private Rect contentRect = new Rect();
    private Rect textContentRect = new Rect();

    public TextDrawer(Context context, String text) {
        paint = new Paint();
        paint.setAntiAlias(true);
        // Default size is 30 dp; the padding and the shadow offset are derived from it.
        paint.setTextSize(context.getResources().getDisplayMetrics().density * 30);
        setText(text);
    }

    /**
     * Splits one line into its characters, keeping surrogate pairs together.
     */
    public static CharSequence[] StringToArray(String line) {
        List<CharSequence> chars = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            // Steps over one whole code point, so a surrogate pair stays one element; a letter
            // followed by one emoji yields two elements, not three.
            int next = line.offsetByCodePoints(i, 1);
            chars.add(line.substring(i, next));
            i = next;
        }
        return chars.toArray(new CharSequence[0]);
    }

    /**
     * Glyph positions: each character's ink rect (draw rect) and its bounds relative to its own
     * origin and baseline, so draw.left - bounds.left is the pen x and draw.top - bounds.top the
     * baseline. Lines are aligned inside the widest one.
     */
    private void layout() {
        // String.split drops trailing empty strings, so trailing newlines add no line; empty text
        // still yields one empty line, and its height counts.
        String[] lines = (text == null ? "" : text).split("\n");
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Every line is exactly this tall, with no extra leading.
        float lineHeight = fm.descent - fm.ascent;
        int padding = getPadding();
        float maxWidth = 0;
        for (String line : lines) {
            // Alignment needs the widest line, so widths are measured in a separate pass first.
            maxWidth = Math.max(maxWidth, lineWidth(line));
        }
        List<CharSequence> glyphs = new ArrayList<>();
        List<Rect> draws = new ArrayList<>();
        List<Rect> bounds = new ArrayList<>();
        for (int l = 0; l < lines.length; l++) {
            float x = padding;
            float lineWidth = lineWidth(lines[l]);
            if (textAlign == TEXTALIGN.CENTER) {
                // For example, with a widest line of 100 and this line at 60, CENTER starts at
                // padding + 20 and RIGHT at padding + 40.
                x += (maxWidth - lineWidth) / 2f;
            } else if (textAlign == TEXTALIGN.RIGHT) {
                x += maxWidth - lineWidth;
            }
            // ascent is negative, so this puts line l's baseline one ascent below the top of that
            // line.
            int baseline = Math.round(padding + l * lineHeight - fm.ascent);
            for (CharSequence c : StringToArray(lines[l])) {
                Rect b = new Rect();
                paint.getTextBounds(c.toString(), 0, c.length(), b);
                Rect d = new Rect(b);
                // Shifting the bounds, which are relative to the glyph origin, by the pen x and
                // the baseline gives the glyph's ink rect on the content rect.
                d.offset(Math.round(x), baseline);
                glyphs.add(c);
                bounds.add(b);
                draws.add(d);
                // The pen advances by the measured width rather than the ink width, so spaces and
                // side bearings keep their room.
                x += paint.measureText(c.toString());
            }
        }
        chars = glyphs.toArray(new CharSequence[0]);
        drawTextRects = draws.toArray(new Rect[0]);
        boundsTextRects = bounds.toArray(new Rect[0]);
        // Rounded up so the integer rect never clips glyph ink.
        int textWidth = (int) Math.ceil(maxWidth);
        int textHeight = (int) Math.ceil(lines.length * lineHeight);
        textContentRect.set(0, 0, textWidth, textHeight);
        contentRect.set(0, 0, textWidth + padding * 2, textHeight + padding * 2);
    }

    private float lineWidth(String line) {
        float width = 0;
        for (CharSequence c : StringToArray(line)) {
            width += paint.measureText(c.toString());
        }
        return width;
    }

    private int getPadding() {
        // One tenth of the text size, for example 6 px at size 60.
        return Math.round(paint.getTextSize() / 10f);
    }

    /**
     * Draws the text with the top-left corner of its text content rect at (x, y).
     */
    public void drawInCanvas(Canvas canvas, int x, int y) {
        int padding = getPadding();
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        // The shadow offset is a twentieth of the text size and the blur radius is twice that, so
        // at size 60 a RIGHT_BOTTOM shadow is offset (3, 3) with radius 6.
        float d = paint.getTextSize() / 20f;
        float dx = 0, dy = 0;
        switch (shadowAlign) {
            case LEFT_TOP: dx = -d; dy = -d; break;
            case LEFT: dx = -d; break;
            case LEFT_BOTTOM: dx = -d; dy = d; break;
            case BOTTOM: dy = d; break;
            case RIGHT_BOTTOM: dx = d; dy = d; break;
            case RIGHT: dx = d; break;
            case RIGHT_TOP: dx = d; dy = -d; break;
            case TOP: dy = -d; break;
            default: break;
        }
        // Cleared explicitly because the same Paint is reused across draws and would otherwise
        // keep the previous shadow.
        if (shadowAlign == SHADOWALIGN.NONE) {
            paint.clearShadowLayer();
        } else {
            paint.setShadowLayer(d * 2, dx, dy, Color.argb(160, 0, 0, 0));
        }
        for (int i = 0; i < chars.length; i++) {
            Rect draw = drawTextRects[i];
            Rect bound = boundsTextRects[i];
            // Subtracting bounds from draw gives back the pen position on the content rect;
            // subtracting padding then moves the text content rect to start at (x, y).
            canvas.drawText(chars[i].toString(), x - padding + draw.left - bound.left,
                    y - padding + draw.top - bound.top, paint);
        }
    }

    public void setText(String text) {
        this.text = text;
        layout();
    }

    public String getTextString() {
        return text;
    }

    public Rect[] getDrawTextRects() {
        return drawTextRects;
    }

    public Rect[] getBoundsTextRects() {
        return boundsTextRects;
    }

    public Rect getContentRect() {
        return contentRect;
    }

    public Rect getTextContentRect() {
        return textContentRect;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * No relayout, because colour does not change metrics; callers only need to redraw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setTextSize(float textSize) {
        paint.setTextSize(textSize);
        layout();
    }

    public TEXTALIGN getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TEXTALIGN textAlign) {
        this.textAlign = textAlign;
        layout();
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        paint.setTypeface(typeface);
        layout();
    }

    /**
     * Position of the typeface in the shared font list, 0 when it is not in it.
     */
    public int getTypefaceIndex() {
        return Math.max(0, InstaTextView.getTfList().indexOf(typeface));
    }

    public SHADOWALIGN getPaintShadowLayer() {
        return shadowAlign;
    }

    public void setPaintShadowLayer(SHADOWALIGN shadowAlign) {
        // No relayout, because the shadow is read only at draw time.
        this.shadowAlign = shadowAlign;
    }
}
