/*
 * Draws a music trim controller as a horizontal rounded bar with two thumb drawables, using the
 * geometry fields and paints inherited from PlayMusicControllerNewView. Android calls
 * onSizeChanged before the first draw, and that is where the bar height is set, operationHeight is
 * made equal to operationWidth and both thumb drawables are loaded. onDraw then reads the current
 * size and places the thumbs at both bar ends on the first pass only. It builds the drawn and
 * padded touch rectangles around each thumb and paints the background bar, the selected span and
 * the played span. The thumbs are left out while showPlayThumb is set.
 */
package com.pribelio.glitch.start.creator.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.view.PlayMusicControllerNewView;
import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class StarVideoPlayMusicControllerNewView extends PlayMusicControllerNewView {
    public StarVideoPlayMusicControllerNewView(Context context) {
        super(context, null);
    }

    public StarVideoPlayMusicControllerNewView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public StarVideoPlayMusicControllerNewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Size is re-read on every draw; bgBarWidth is the distance between the centres of thumbs
        // sitting at the two bar ends.
        mWidth = getWidth();
        mHeight = getHeight();
        bgBarWidth = this.mWidth - this.operationWidth;
        this.mLeftThumbY = this.mHeight / 2;
        this.mRightThumbY = this.mLeftThumbY;
        // isCreate gates a one-time placement, so later draws keep whatever thumb positions the
        // fields hold. Example: width 1000 and operationWidth 60 put the left thumb at x 30 and
        // the right at 30 + 940 = 970, the two ends of bgBarRect.
        if (isCreate) {
            this.mPlayEndY = (this.mPlayThumbY = this.mLeftThumbY);
            this.mLeftThumbX = (this.operationWidth / 2.0F);
            mValidDistance = this.bgBarWidth;
            this.mRightThumbX = (this.mLeftThumbX + mValidDistance);
            isCreate = false;
        }
        // Each thumb rectangle is half of operationWidth wide and centred on its thumb. With
        // MusicSysConfig.isMymovie its height comes from operationHeight, otherwise it is square;
        // after onSizeChanged the two heights are equal.
        if (MusicSysConfig.isMymovie){
            this.thumbLeftRect.set((int)(this.mLeftThumbX - this.operationWidth / 4.0F), (int)(this.mLeftThumbY - this.operationHeight / 4.0F), (int)(this.mLeftThumbX + this.operationWidth / 4.0F), (int)(this.mLeftThumbY + this.operationHeight / 4.0F));
            this.thumbRightRect.set((int)(this.mRightThumbX - this.operationWidth / 4.0F), (int)(this.mRightThumbY - this.operationHeight / 4.0F), (int)(this.mRightThumbX + this.operationWidth / 4.0F), (int)(this.mRightThumbY + this.operationHeight / 4.0F));
        }else{
            this.thumbLeftRect.set((int)(this.mLeftThumbX - this.operationWidth / 4.0F), (int)(this.mLeftThumbY - this.operationWidth / 4.0F), (int)(this.mLeftThumbX + this.operationWidth / 4.0F), (int)(this.mLeftThumbY + this.operationWidth / 4.0F));
            this.thumbRightRect.set((int)(this.mRightThumbX - this.operationWidth / 4.0F), (int)(this.mRightThumbY - this.operationWidth / 4.0F), (int)(this.mRightThumbX + this.operationWidth / 4.0F), (int)(this.mRightThumbY + this.operationWidth / 4.0F));
        }
        // The touch rectangles grow each drawn thumb by 5 dp on every side, giving a slightly
        // larger target than the visible thumb.
        final int padding = DisplayUtil.dip2px(getContext(), 5);
        this.touchThumbLeftRect.set(this.thumbLeftRect.left - padding, this.thumbLeftRect.top - padding, this.thumbLeftRect.right + padding, this.thumbLeftRect.bottom + padding);
        this.touchThumbRightRect.set(this.thumbRightRect.left - padding, this.thumbRightRect.top - padding, this.thumbRightRect.right + padding, this.thumbRightRect.bottom + padding);
        this.mBgBarPaint.setColor(this.bgBarColor);
        this.mBarPaint.setColor(this.barColor);
        // Using half the bar height as corner radius gives fully rounded ends; with barHeight 2 dp
        // the radius is 1 dp.
        final float radius = this.barHeight / 2.0f;
        this.bgBarRect.set(this.operationWidth / 2.0F, mHeight / 2.0f - radius, mWidth - this.operationWidth / 2.0F, mHeight / 2.0f + radius);
        canvas.drawRoundRect(this.bgBarRect, radius, radius, this.mBgBarPaint);
        this.selectRect.set(this.mLeftThumbX, mHeight / 2.0f - radius, this.mRightThumbX, mHeight / 2.0f + radius);
        canvas.drawRoundRect(this.selectRect, radius, radius, this.mBarPaint);
        // The played span runs from the left thumb to mPlayDistance, used directly as an x
        // coordinate. It is 1 px taller above and below so it covers the selected span under it.
        mPlayEndX = mPlayDistance;
        this.playRect.set(this.mLeftThumbX, mHeight / 2.0f - radius - 1, this.mPlayEndX, mHeight / 2.0f + radius + 1);
        canvas.drawRoundRect(this.playRect, radius, radius, this.mPlayBarPaint);
        if (!showPlayThumb) {
            // Whichever thumb is drawn second ends up on top where they overlap; above puts the
            // right thumb on top.
            if (above) {
                left.setBounds(this.thumbLeftRect);
                left.draw(canvas);
                this.right.setBounds(this.thumbRightRect);
                this.right.draw(canvas);
            } else {
                this.right.setBounds(this.thumbRightRect);
                this.right.draw(canvas);
                left.setBounds(this.thumbLeftRect);
                left.draw(canvas);
            }
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        operationHeight = operationWidth;
        barHeight = DisplayUtil.dip2px(getContext(),2);
        Resources res = getResources();
        // The same drawable id is resolved twice so left and right are separate Drawable objects
        // whose bounds can be set independently. Their minimum-size bounds here are replaced by
        // the thumb rectangles in onDraw.
        int id = IdController.getIntdrawable("icon_musicc_contro");
        left = res.getDrawable(id);
        right = getResources().getDrawable(id);
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        invalidate();
    }
}
