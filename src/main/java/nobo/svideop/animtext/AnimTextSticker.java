/*
 * Draws a text sticker on video frames whose characters are animated one by one by an AnimText
 * strategy. setTextContext must run first. It builds the TextDrawer, which lays out the text and
 * gives per-character draw and bounds rectangles, and the AnimText, which gets one CharAnim per
 * character. Style setters store a value on the sticker and push it to every CharAnim, so
 * changeTextContext, which recreates the CharAnims, can reapply the stored values. draw and
 * drawInBitmapCanvas split the sticker matrix into translate, scale and rotate before handing the
 * canvas to the AnimText, and createMemento and restoreFromMemento save and rebuild the whole
 * state, including which AnimText subclass is in use.
 */
package nobo.svideop.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.StickerShowStateMemento;
import mobi.alriro.ffplayerlib.mementos.TouchVideoStickerMemento;
import mobi.alriro.ffplayerlib.player.AppContextHolder;
import mobi.alriro.ffplayerlib.resource.StickerShowState;
import mobi.alriro.ffplayerlib.resource.TouchVideoSticker;

import nobo.svideop.animtext.mementos.AnimTextStickerMemento;
import nobo.svideop.animtext.mementos.AnimTextType;
import nobo.svideop.lib.instatextview.resource.FontRes;
import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class AnimTextSticker extends TouchVideoSticker {

    private AnimText animText;
    private CharSequence charSequence;
    private TextDrawer textDrawer;
    private Typeface typeface;

    private TextDrawer.SHADOWALIGN shadowAlign = TextDrawer.SHADOWALIGN.NONE;
    private int textColor = 0xffffffff;
    private int shadowColor = 0xffffffff;
    private int borderColor = 0xffffffff;
    /**
     * Defaults to 2dp, converted with the application-wide context because a field initialiser
     * cannot see the constructor's parameter.
     */
    private float radiusShadow = DisplayUtil.dip2px(AppContextHolder.context, 2.0f);

    private boolean isUseBorder;
    /**
     * Margin of 8dp added on every side of the content rect, both for the optional clip in draw
     * and for the dashed border, so drawing up to this far outside the layout is not cut off.
     */
    private int offset;
    /**
     * Stroke width of the dashed border (1dp).
     */
    private int dip1;
    /**
     * Dash and gap length of the border (2dp each).
     */
    private int dip2;
    private int roundPx;

    public AnimTextSticker(Context context) {
        super(context);
        offset = DisplayUtil.dip2px(context, 8.0f);
        dip1 = DisplayUtil.dip2px(context, 1.0f);
        dip2 = DisplayUtil.dip2px(context, 2.0f);
        roundPx = DisplayUtil.dip2px(context, 10.0f);
    }

    /**
     * Puts every existing CharAnim back into the resting state that the current AnimText defines
     * for it.
     */
    public void showDefaultCharAnim() {
        for (int i = 0; i < animText.getCharSize(); i++) {
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            animText.iniDefaultCharAnimState(charAnim);
        }
    }

    /**
     * Repositions the existing CharAnims after a layout change without recreating them, so
     * per-character settings survive. Each offset is the draw rect's top-left minus the bounds
     * rect's top-left; for example, draw left 12 and bounds left 2 give x = 10. Only the first
     * min(rect count, char count) entries are touched, and then initAnimText receives the new
     * content size.
     */
    private void updateCharSize() {
        Rect[] rects = textDrawer.getDrawTextRects();
        Rect[] bounds = textDrawer.getBoundsTextRects();

        Rect contentBounds = textDrawer.getContentRect();

        for (int i = 0; i < rects.length; i++) {
            if (i >= animText.getCharSize()) {
                break;
            }
            CharAnim charAnim = animText.getCharAnimFromIndex(i);
            int drawL = rects[i].left;
            int boundL = bounds[i].left;
            int drawT = rects[i].top;
            int boundT = bounds[i].top;
            charAnim.setX(drawL - boundL);
            charAnim.setY(drawT - boundT);
        }
        animText.initAnimText(contentBounds.width(), contentBounds.height());
    }

    /**
     * Swaps in a fresh instance of animType and fits its length into timeArea. If reflection
     * fails, the stack trace is printed and the previous AnimText stays in use.
     */
    public void changeAnimation(Class<? extends AnimText> animType, long timeArea) {
        try {
            animText = animType.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The new instance has no characters yet, so the text is rebuilt into it and the start
        // time is pushed to it before its suggested length is read, because getSuggestedTime can
        // depend on the character count.
        changeTextContext(charSequence);
        setStartTime(startTime);
        long suggestedTime = animText.getSuggestedTime();
        // Caps the suggested length by the time left until timeArea. Example: startTime 1000,
        // timeArea 3000 and suggested 2500 give time 2000, so 2000 is used. With endTime 2500 the
        // end moves to 3000; otherwise the current end is kept and only forwarded to the AnimText.
        long time = timeArea - startTime;
        if (time < suggestedTime) {
            suggestedTime = (int) time;
        }
        // The end only moves later here, and setEndTime also recomputes the AnimText duration.
        if (startTime + suggestedTime > getEndTime()) {
            setEndTime(startTime + suggestedTime);
        } else {
            animText.setEndTime(endTime);
        }
    }

    /**
     * Rebuilds the CharAnims for new text inside the existing TextDrawer, so its size, alignment
     * and typeface carry over. A null text is stored but changes nothing else.
     */
    public void changeTextContext(CharSequence charSequence) {
        this.charSequence = charSequence;
        if (charSequence != null) {
            textDrawer.setText(charSequence.toString());
            Rect[] rects = textDrawer.getDrawTextRects();
            Rect[] bounds = textDrawer.getBoundsTextRects();
            List<CharSequence> charList = new ArrayList<>();
            // Splits on newlines and breaks each line into character units, so newlines get no
            // CharAnim; entry i of this list is then paired with rect i.
            String[] lineTxt = charSequence.toString().split("\n");
            for (int i = 0; i < lineTxt.length; i++) {
                CharSequence[] charSequences = TextDrawer.StringToArray(lineTxt[i]);
                for (CharSequence aCharSequences : charSequences) charList.add(aCharSequences);
            }

            Rect contentBounds = textDrawer.getContentRect();
            // Old characters are dropped first, and the loop stops at whichever of the rect count
            // and the character count is smaller.
            animText.clearCharAnim();
            for (int i = 0; i < rects.length; i++) {
                if (i < charList.size()) {
                    CharAnim charAnim = new CharAnim(charList.get(i), animText);
                    int drawL = rects[i].left;
                    int boundL = bounds[i].left;
                    int drawT = rects[i].top;
                    int boundT = bounds[i].top;
                    charAnim.setX(drawL - boundL);
                    charAnim.setY(drawT - boundT);
                    // Each new CharAnim starts with the TextDrawer's alpha, colour and size; the
                    // stored style is applied on top below.
                    charAnim.setAlpha(textDrawer.getTextAlpha());
                    charAnim.setColor(textDrawer.getTextColor());
                    charAnim.setSize(textDrawer.getTextSize());
                    animText.addCharAnim(charAnim);
                } else
                    break;
            }
            animText.initAnimText(contentBounds.width(), contentBounds.height());
            //防止改变字符内容后，个人配置消失
            setShadowColor(shadowColor);
            setTextColor(textColor);
            setRadiusShadow(radiusShadow);
            setUseBorder(isUseBorder);
            setBorderColor(borderColor);
            setTypeface(typeface);
            setPaintShadowLayer(shadowAlign);
        }
    }

    @Override
    public AnimTextStickerMemento createMemento() {
        AnimTextStickerMemento memento = new AnimTextStickerMemento();
        memento.setStartTime(startTime);
        memento.setEndTime(endTime);
        memento.setCanvasWidth(canvasWidth);
        memento.setCanvasHeight(canvasHeight);
        memento.setTouchType(touchType);
        memento.setImageType(imageType);
        memento.setSrcFilePath(srcFilePath);
        for (StickerShowState showState : locationList) {
            memento.addLocationMemento(showState.createMemento());
        }
        if (touchPathMap != null) {
            for (Map.Entry<Long, PointF> data : touchPathMap.entrySet()) {
                memento.addTouchPath(data.getKey(), data.getValue().x, data.getValue().y);
            }
        }

        if (charSequence != null) {
            memento.setCharSequence(charSequence.toString());
        }

        memento.setShadowAlign(shadowAlign);
        memento.setAlign(getTextAlign());
        memento.setTextColor(textColor);
        memento.setShadowColor(shadowColor);
        memento.setBorderColor(borderColor);
        memento.setRadiusShadow(radiusShadow);
        memento.setUseBorder(isUseBorder);

        FontManager fm = FontManager.getInstance();
        if (typeface != null) {
            // Stores the font by name. The typeface's index in InstaTextView's list is read from
            // FontManager at the same index, so the two lists are treated as parallel. A typeface
            // that is missing from the list, or no typeface, is stored as Default.
            int i = InstaTextView.getTfList().indexOf(typeface);
            if (i == -1) {
                memento.setFontName("Default");
            } else {
                memento.setFontName(fm.getRes(i).getName());
            }
            Log.i("MyData", "createMemento " + memento.getFontName() + " index " + i + " type " + typeface);
        } else {
            memento.setFontName("Default");
        }

        // Maps the AnimText class to its enum value, and the first match wins. A class not listed
        // leaves the type unset, which restoreFromMemento turns into DefaultAnimText.
        if (animText instanceof DefaultAnimText) {
            memento.setAnimTextType(AnimTextType.DEFAULT);
        } else if (animText instanceof FaderAnimText) {
            memento.setAnimTextType(AnimTextType.FADER);
        } else if (animText instanceof FallAnimText) {
            memento.setAnimTextType(AnimTextType.FALL);
        } else if (animText instanceof HorTranAnimText) {
            memento.setAnimTextType(AnimTextType.HOR_TRAN);
        } else if (animText instanceof JumpAnimText) {
            memento.setAnimTextType(AnimTextType.JUMP);
        } else if (animText instanceof RevealAnimText) {
            memento.setAnimTextType(AnimTextType.REVEAL);
        } else if (animText instanceof SlideAdmissionAnimText) {
            memento.setAnimTextType(AnimTextType.SLIDE_ADMISSION);
        } else if (animText instanceof LeftRigthSlideAdmissionAnimText) {
            memento.setAnimTextType(AnimTextType.LEFT_RIGHT_SLIDE_ADMISSION);
        } else if (animText instanceof RightInLeftOutAnimText) {
            memento.setAnimTextType(AnimTextType.RIGHT_IN);
        } else if (animText instanceof VerTranAnimText) {
            memento.setAnimTextType(AnimTextType.VER_TRAN);
        } else if (animText instanceof PopUpAnimText) {
            memento.setAnimTextType(AnimTextType.POPUP);
        } else if (animText instanceof SkewAnimText) {
            memento.setAnimTextType(AnimTextType.SKEW);
        } else if (animText instanceof HypercolorAnimText) {
            memento.setAnimTextType(AnimTextType.COLOR);
        } else if (animText instanceof ZoomAnimText) {
            memento.setAnimTextType(AnimTextType.ZOOM);
        } else if (animText instanceof Camera3DAnimText) {
            memento.setAnimTextType(AnimTextType.CAMERA_3D);
        } else if (animText instanceof LeftEntry2AnimText) {
            memento.setAnimTextType(AnimTextType.LEFT_ENTRY);
        } else if (animText instanceof ShakeAnimText) {
            memento.setAnimTextType(AnimTextType.SHAKE);
        }
        return memento;
    }

    @Override
    public void draw(Canvas canvas, long time) {
        // Nothing is drawn outside the inclusive range startTime..endTime.
        if ((startTime > time) || (time > endTime)) {
            return;
        }
        Matrix mat;
        if (isChangeLocation)
            mat = getPreviousStickerLocation(time).matrix;
        else mat = getShowMatrix(time);

        // Splits the matrix into translation (where the origin maps), uniform scale and rotation.
        // For scale s and angle a, m[0] = s·cos a, m[1] = -s·sin a and m[3] = s·sin a, so
        // sqrt(m0²+m3²) = s and atan2(m1, m0) = -a in degrees, hence the negated rotate. Example:
        // 90° at scale 2 gives m0 = 0, m1 = -2, m3 = 2, so scale is 2 and the call is rotate(90).
        // Skew and unequal x/y scale are not reproduced, and the angle is rounded to whole
        // degrees.
        float[] m = new float[9];
        mat.getValues(m);
        float[] dst = new float[]{0, 0};
        mat.mapPoints(dst);
        float sx = m[0];
        float kx = m[3];
        float scaleX = (float) Math.sqrt(sx * sx + kx * kx);
        float rotate = Math.round(Math.atan2(m[1], m[0]) * (180 / Math.PI));

        int saved = canvas.save();
        canvas.translate(dst[0], dst[1]);
        canvas.scale(scaleX, scaleX, 0, 0);
        canvas.rotate(-rotate, 0, 0);
        // Clipping is decided per animation by isClip on the AnimText, and the clip uses local
        // coordinates with (0,0) at the sticker origin.
        if (animText.isClip) {
            canvas.clipRect(-offset, -offset, getWidth() + offset, getHeight() + offset);
        }
        animText.onDraw(canvas, time);
        // The canvas is restored before the border is drawn, so the border goes through mat in
        // screen coordinates and not through the local transform.
        canvas.restoreToCount(saved);
        if (isShowBorder) {
            drawBorder(canvas, mat, getWidth(), getHeight());
        }
    }

    @Override
    protected void drawBorder(Canvas canvas, Matrix mat, int wid, int hig) {
        //绘制文字边框
        points[0] = (-offset);
        points[1] = (-offset);
        points[2] = (wid + offset);
        points[3] = (-offset);
        points[4] = (wid + offset);
        points[5] = (hig + offset);
        points[6] = (-offset);
        points[7] = (hig + offset);
        mat.mapPoints(points);

        // 设置虚线
        paint.setPathEffect(new DashPathEffect(new float[]{dip2, dip2}, 0));
        // The shared paint's stroke, colour, style and path effect are put back after drawing, so
        // later uses of that paint are unaffected.
        float oldStroke = paint.getStrokeWidth();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        paint.setStrokeWidth(dip1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);

        Path path = new Path();
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]);
        canvas.drawPath(path, paint);

        paint.setStrokeWidth(oldStroke);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
        paint.setPathEffect(null);
        Drawable moveDrawable = context.getResources().getDrawable(R.mipmap.img_sticker_move);
        Drawable rewrite = context.getResources().getDrawable(R.mipmap.img_input_rewrite);
        Drawable cancelIconDrawable = context.getResources().getDrawable(R.mipmap.img_sticker_pin_del);

        // Each control is a 24dp square centred on a mapped corner: edit at top-left, cancel at
        // top-right and control at bottom-right. All three rects are updated even when their icon
        // is hidden, and the move icon is always drawn.
        int btnDrawableWid = DisplayUtil.dip2px(context, 24.0f);
        btnEditRect.set((int) points[0] - btnDrawableWid / 2, (int) points[1] - btnDrawableWid / 2,
                (int) points[0] + btnDrawableWid / 2, (int) points[1] + btnDrawableWid / 2);
        btnCancelRect.set((int) points[2] - btnDrawableWid / 2, (int) points[3] - btnDrawableWid / 2,
                (int) points[2] + btnDrawableWid / 2, (int) points[3] + btnDrawableWid / 2);
        btnCtrlRect.set((int) points[4] - btnDrawableWid / 2, (int) points[5] - btnDrawableWid / 2,
                (int) points[4] + btnDrawableWid / 2, (int) points[5] + btnDrawableWid / 2);

        moveDrawable.setBounds(btnCtrlRect);
        moveDrawable.draw(canvas);
        if (isShowAnchor) {
            rewrite.setBounds(btnEditRect);
            rewrite.draw(canvas);
        }
        if (isShowCancel) {
            cancelIconDrawable.setBounds(btnCancelRect);
            cancelIconDrawable.draw(canvas);
        }
    }

    @Override
    public void drawInBitmapCanvas(Canvas canvas, long time) {
        if ((startTime > time) || (time > endTime)) {
            return;
        }
        // Copied so that postScale does not change the matrix getShowMatrix returned. The factor
        // is output width over canvasWidth, for example 1080 / 720 = 1.5. It is applied after the
        // sticker transform, so position scales as well as size.
        Matrix mat = new Matrix(getShowMatrix(time));
        float scaleImg = (float) canvas.getWidth() / canvasWidth;
        mat.postScale(scaleImg, scaleImg);

        float[] m = new float[9];
        mat.getValues(m);
        float[] dst = new float[]{0, 0};
        mat.mapPoints(dst);
        float sx = m[0];
        float kx = m[3];
        float scaleX = (float) Math.sqrt(sx * sx + kx * kx);
        float rotate = Math.round(Math.atan2(m[1], m[0]) * (180 / Math.PI));

        int saved = canvas.save();
        canvas.translate(dst[0], dst[1]);
        canvas.scale(scaleX, scaleX, 0, 0);
        canvas.rotate(-rotate, 0, 0);
        if (animText.isClip) {
            canvas.clipRect(-offset, -offset, getWidth() + offset, getHeight() + offset);
        }
        animText.onDraw(canvas, time);
        canvas.restoreToCount(saved);
    }

    public AnimText getAnimText() {
        return animText;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public CharSequence getCharSequence() {
        return charSequence;
    }

    @Override
    public int getHeight() {
        // Width and height come from the TextDrawer's content rect, so they follow text, typeface
        // and alignment changes; setTextContext must have run first.
        return textDrawer.getContentRect().height();
    }

    public float getRadiusShadow() {
        return radiusShadow;
    }

    public TextDrawer.SHADOWALIGN getShadowAlign() {
        return shadowAlign;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public TextDrawer.TEXTALIGN getTextAlign() {
        return textDrawer.getTextAlign();
    }

    public int getTextColor() {
        return textColor;
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public int getWidth() {
        return textDrawer.getContentRect().width();
    }

    public boolean isUseBorder() {
        return isUseBorder;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        if (memento instanceof AnimTextStickerMemento) {
            AnimTextStickerMemento m = (AnimTextStickerMemento) memento;
            canvasWidth = m.getCanvasWidth();
            canvasHeight = m.getCanvasHeight();
            touchType = m.getTouchType();
            imageType = m.getImageType();
            srcFilePath = m.getSrcFilePath();
            List<StickerShowStateMemento> mList = m.getLocationMementos();
            locationList.clear();
            for (StickerShowStateMemento mm : mList) {
                StickerShowState showState = new StickerShowState();
                showState.restoreFromMemento(mm);
                locationList.add(showState);
            }
            // The touch path is replaced, not merged.
            touchPathMap.clear();
            if (m.getStickerPoints() != null) {
                for (TouchVideoStickerMemento.StickerPoint point : m.getStickerPoints())
                    touchPathMap.put(point.time, new PointF(point.x, point.y));
            }

            // A null type restores DefaultAnimText. An enum value with no case leaves cl null,
            // which setTextContext also turns into DefaultAnimText.
            Class cl = null;
            if (m.getAnimTextType() != null) {
                switch (m.getAnimTextType()) {
                    case DEFAULT:
                        cl = DefaultAnimText.class;
                        break;
                    case FADER:
                        cl = FaderAnimText.class;
                        break;

                    case FALL:
                        cl = FallAnimText.class;
                        break;

                    case HOR_TRAN:
                        cl = HorTranAnimText.class;
                        break;
                    case JUMP:
                        cl = JumpAnimText.class;
                        break;
                    case REVEAL:
                        cl = RevealAnimText.class;
                        break;
                    case SLIDE_ADMISSION:
                        cl = SlideAdmissionAnimText.class;
                        break;
                    case LEFT_RIGHT_SLIDE_ADMISSION:
                        cl = LeftRigthSlideAdmissionAnimText.class;
                        break;
                    case RIGHT_IN:
                        cl = RightInLeftOutAnimText.class;
                        break;
                    case VER_TRAN:
                        cl = VerTranAnimText.class;
                        break;
                    case SKEW:
                        cl = SkewAnimText.class;
                        break;
                    case COLOR:
                        cl = HypercolorAnimText.class;
                        break;
                    case POPUP:
                        cl = PopUpAnimText.class;
                        break;
                    case CAMERA_3D:
                        cl = Camera3DAnimText.class;
                        break;
                    case ZOOM:
                        cl = ZoomAnimText.class;
                        break;
                    case LEFT_ENTRY:
                        cl = LeftEntry2AnimText.class;
                        break;
                    case SHAKE:
                        cl = ShakeAnimText.class;
                        break;
                }
            } else {
                cl = DefaultAnimText.class;
            }
            // Creates a new TextDrawer, so the text size is always setTextContext's fixed 30dp. A
            // null text leaves textDrawer and animText unchanged.
            setTextContext(m.getCharSequence(), cl);
            // Start is set before end because setEndTime derives the AnimText duration from the
            // current startTime.
            setStartTime(m.getStartTime());
            setEndTime(m.getEndTime());

            FontManager fm = FontManager.getInstance();
            String fontName = m.getFontName();
            // The font name resolves to a FontRes, and its FontManager index selects the typeface
            // at the same index of InstaTextView's list. Default, an unknown name or an
            // out-of-range index keeps the new TextDrawer's typeface.
            if (fontName != null && !fontName.equals("Default")) {
                FontRes fr = (FontRes) fm.getRes(fontName);
                if (fr != null) {
                    int i = fm.indexOf(fr);
                    if (i != -1 && i < InstaTextView.getTfList().size()) {
                        setTypeface(InstaTextView.getTfList().get(i));
                    }
                }
            }
            setPaintShadowLayer(m.getShadowAlign());
            // setTextAlign rebuilds the characters through changeTextContext, which reapplies the
            // stored style fields; the setters that follow then overwrite those fields with the
            // memento's values.
            setTextAlign(m.getAlign());
            setTextColor(m.getTextColor());
            setShadowColor(m.getShadowColor());
            setBorderColor(m.getBorderColor());
            setRadiusShadow(m.getRadiusShadow());
            setUseBorder(m.isUseBorder());
        }

    }

    public void setAnimText(AnimText animText) {
        this.animText = animText;
    }

    /**
     * 边框言色
     */
    public void setBorderColor(int color) {
        // Like the other style setters, this stores the value so changeTextContext can reapply it,
        // then pushes it to every current CharAnim.
        borderColor = color;
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setBorderColor(borderColor);
    }

    /**
     * 设置结束时间
     */
    @Override
    public void setEndTime(long endTime) {
        // Duration is the end minus the current start; for example, start 1000 and end 4000 give
        // 3000. This and setStartTime both need animText to exist.
        super.setEndTime(endTime);
        animText.setEndTime(endTime);
        animText.setDuration(endTime - startTime);
    }

    /**
     * 设置阴影效果
     */
    public void setPaintShadowLayer(TextDrawer.SHADOWALIGN shadow) {
        shadowAlign = shadow;
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setPaintShadowLayer(shadow);
    }

    public void setRadiusShadow(float radiusShadow) {
        this.radiusShadow = radiusShadow;
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setRadiusShadow(radiusShadow);
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setShadowColor(shadowColor);
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        animText.setStartTime(startTime);
    }

    public void setTextAlign(TextDrawer.TEXTALIGN textAlign) {
        // Alignment moves every glyph, so the characters are rebuilt instead of only repositioned.
        textDrawer.setTextAlign(textAlign);
        changeTextContext(charSequence);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setColor(textColor);
    }

    /**
     * 设置文字内容
     * @param text 文字
     * @param cl 文字动画效果
     */
    public void setTextContext(CharSequence text, Class<? extends AnimText> cl) {
        // Unlike changeTextContext, this creates a new TextDrawer and AnimText and does not
        // reapply the stored style, so each CharAnim starts with the drawer's own alpha, colour
        // and size. A null cl selects DefaultAnimText. If reflection fails, the stack trace is
        // printed and the previous AnimText, which can be null, is kept.
        charSequence = text;
        if (text != null) {
            textDrawer = new TextDrawer(context, text.toString());
            textDrawer.setTextSize(DisplayUtil.dip2px(AppContextHolder.context, 30.0f));
            Rect[] rects = textDrawer.getDrawTextRects();
            Rect[] bounds = textDrawer.getBoundsTextRects();
            List<CharSequence> charList = new ArrayList<>();
            String[] lineTxt = text.toString().split("\n");
            for (int i = 0; i < lineTxt.length; i++) {
                CharSequence[] charSequences = TextDrawer.StringToArray(lineTxt[i]);
                for (CharSequence aCharSequences : charSequences) charList.add(aCharSequences);
            }
            try {
                if (cl != null)
                    animText = cl.newInstance();
                else
                    animText = new DefaultAnimText();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            Rect contentBounds = textDrawer.getContentRect();
            for (int i = 0; i < rects.length; i++) {
                if (i < charList.size()) {
                    CharAnim charAnim = new CharAnim(charList.get(i), animText);
                    int drawL = rects[i].left;
                    int boundL = bounds[i].left;
                    int drawT = rects[i].top;
                    int boundT = bounds[i].top;
                    charAnim.setX(drawL - boundL);
                    charAnim.setY(drawT - boundT);
                    charAnim.setAlpha(textDrawer.getTextAlpha());
                    charAnim.setColor(textDrawer.getTextColor());
                    charAnim.setSize(textDrawer.getTextSize());
                    animText.addCharAnim(charAnim);
                } else
                    break;
            }
            animText.initAnimText(contentBounds.width(), contentBounds.height());
        }
    }

    public void setTextDrawer(TextDrawer textDrawer) {
        this.textDrawer = textDrawer;
    }

    /**
     * A new typeface changes glyph metrics, so updateCharSize recomputes character offsets and
     * content size on the existing CharAnims before each one receives the typeface.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        textDrawer.setTypeface(typeface);
        updateCharSize();
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setTypeface(typeface);
    }

    public void setUseBorder(boolean useBorder) {
        isUseBorder = useBorder;
        for (int i = 0; i < animText.getCharSize(); i++)
            animText.getCharAnimFromIndex(i).setUseBorder(isUseBorder);
    }

}
