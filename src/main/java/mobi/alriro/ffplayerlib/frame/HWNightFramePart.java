/*
 * Draws an animated night-themed frame over a canvas, driven by touches. Each batch adds fourteen
 * still images around the edges and along the bottom; each one slides or grows in over `duration`
 * and stays visible for 10000 time units. The first touch also adds eight copies of one image that
 * tumble in from the left and bounce down. The bitmaps sit in static arrays shared by all
 * instances: they are decoded in the constructor and recycled in onRelease, each guarded by the
 * base class's create/delete records. onTouch drives both image builders, and `index` counts
 * batches so that each new batch starts 1000 units before the previous one ends.
 */
package mobi.alriro.ffplayerlib.frame;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class HWNightFramePart extends AbsTouchAnimPart {

    //  bmps 图片
    //paths 图片的名字
    private static String[] paths ={"frame/night/2.webp","frame/night/1.webp","frame/night/3.webp","frame/night/8.webp",
            "frame/night/5.webp","frame/night/6.webp","frame/night/7.webp","frame/night/4.webp",
            "frame/night/9.webp","frame/night/10.webp","frame/night/11.webp","frame/night/11.webp",
            "frame/night/11.webp","frame/night/11.webp"};

    /**
     * The single asset used by every tumbling image added on the first touch.
     */
    private static String[] paths1 = {"frame/night/4.webp"};

    /**
     * Cleared after the first onTouch, so the eight tumbling images are added only once per
     * instance.
     */
    private boolean isFirst=true;

    /**
     * Static, so every instance shares one set of decoded bitmaps, with slot i holding the asset
     * at paths[i]. That same i selects the placement branch in addAnimImage(long, boolean).
     */
    private static Bitmap[] bmps = new Bitmap[paths.length];
    private static Bitmap[] bitmaps = new Bitmap[paths1.length];

    /**
     * The assets are decoded only when addCreateObjectRecord returns true for this class;
     * otherwise the constructor decodes nothing and the static slots keep whatever they already
     * hold.
     */
    public HWNightFramePart(Context context, long duration) {
        super(context, duration);
        if (addCreateObjectRecord(HWNightFramePart.class)) {
            for(int i=0;i<paths.length;i++){
                bmps[i] = getImageFromAssets(paths[i]);
            }
            for(int i=0;i<paths1.length;i++){
                bitmaps[i] = getImageFromAssets(paths1[i]);
            }
        }
    }

    /**
     * Per-type landing offsets, rebuilt on every call to addAnimImage(int, long) from that image's
     * size. The type indexes both arrays, so it must be 0 to 7.
     */
    private float[] xWidth,xHeight;
    /**
     * Number of fourteen-image batches added so far; onTouch compares the touch offset against
     * index*10000-1000.
     */
    int index=0;
    int index1=0;

    /**
     * Adds one tumbling image whose landing spot is chosen by type. It starts after st plus a
     * random 0 to 999 plus duration/2 and never ends, so it stays on screen once landed.
     */
    private void addAnimImage(int type, long st) {

        if (bitmaps==null){
            return;
        }
        AnimImage animImage = new AnimImage(context);
        List<Bitmap> mBitmaps = new ArrayList<>();
        mBitmaps.add(bitmaps[0]);
        animImage.setImages(mBitmaps);
        long sTime = st + random.nextInt(1000);
        // Example: st=0, random 300, duration 4000 gives a start time of 2300.
        sTime+=duration/2;
        animImage.setStartTime(sTime);
        animImage.setEndTime(Long.MAX_VALUE);

        int minW = getIValueFromRelative(1080);
        float s;
        // The size comes from the shorter canvas side, so orientation does not change the scale. A
        // square canvas takes the width branch.
        if (canvasWidth > canvasHeight) {
            s = (int) (canvasHeight / 10f + getIValueFromRelative(random.nextInt(20)));
        } else {
            s = (int) (canvasWidth / 10f + getIValueFromRelative(random.nextInt(20)));
        }
        animImage.setShowWidth((int) s);

        // the random value is drawn but not used
        random.nextInt(minW);
        animImage.setX(0);
        animImage.setY(0);


        // h is the displayed height: s scaled by the image's aspect. Example: s=100 on a 200x300
        // image gives h=150.
        int h = (int) (s / animImage.getImageWidth() * animImage.getImageHeight());

        // For type 0, the image lands with its left edge at 3s and its bottom on the canvas bottom
        // (y = canvasHeight - h). Type 7 lands at x=0 and one extra h higher.
        xHeight = new float[]{h * 1, h * 1, h * 1, h * 1, h * 1, h * 1.5f, h * 1.5f, h * 2};

        xWidth = new float[]{ s*3, s*2, s*1.5f, s*0.8f, 0, s, 0, 0};


        List<ValueAnimator> animatorList = new ArrayList<>();
        // Each animator runs for duration - d, which equals d for an even duration and one more
        // for an odd one. Example: 5001 gives d=2500 and a run of 2501.
        long d = duration / 2;
        float startRotate = 0;

        // Gives a random starting tilt from -99 to 99 degrees, because nextInt(100) yields 0 to
        // 99.
        if(random.nextInt(2)==0){
            startRotate=-random.nextInt(100);
        }else{
            startRotate = 0+random.nextInt(100);
        }

        animImage.setRotate(startRotate);
        // Moves from a third of the canvas width left of the edge to the type's landing x.
        ObjectAnimator aX = ObjectAnimator.ofFloat(animImage, "x", -canvasWidth / 3, xWidth[type]);
        aX.setDuration(duration - d);
        animatorList.add(aX);

        // Falls from the top until the image's bottom edge reaches the canvas bottom less the
        // extra h; the bounce interpolator makes it rebound on landing.
        ObjectAnimator aY = ObjectAnimator.ofFloat(animImage, "y", 0f, canvasHeight - xHeight[type]);
        aY.setDuration(duration - d);
        aY.setInterpolator(new BounceInterpolator());
        animatorList.add(aY);




        // endRotate is 300 to 459 degrees in either direction. The rotation goes from the starting tilt
        // to 360, then endRotate, then 360, and ends at endRotate.
        float endRotate=0;
        if(random.nextInt(2)==0){
            endRotate=300f+ (float)random.nextInt(160);
        }else{
            endRotate = -300-(float)random.nextInt(160);
        }



        // The five rotation values are spread evenly over the animator's run.
        ObjectAnimator rot = ObjectAnimator.ofFloat(animImage, "rotate", startRotate,360f, endRotate,360f,endRotate);
        rot.setDuration(duration - d);
        animatorList.add(rot);

        animImage.setAlpha(255);
        animImage.setAnimators(animatorList);
        animImages.add(animImage);
    }

    /**
     * With isNext false, nothing is added. With true, one image is built per shared bitmap. Each
     * starts at st, ends 10000 later, and its animators run for `duration` through setAnim.
     */
    private void addAnimImage(long st, boolean isNext) {

        if (bmps==null){
            return;
        }
        if (isNext) {
            // Incremented before building, so the next threshold in onTouch moves 10000 later.
            index++;
            for (int i = 0; i < bmps.length; i++) {
                AnimImage animImage = new AnimImage(context);

                List<Bitmap> mBitmaps = new ArrayList<>();
                mBitmaps.add(bmps[i]);
                animImage.setImages(mBitmaps);
                animImage.setBmpIndex(0);
                animImage.setStartTime(st);
                animImage.setEndTime(10000 + st);
                animImage.setAlpha(255);
                List<ValueAnimator> animatorList = new ArrayList<>();

                // Every image gets this animator, which holds alpha at 255. For i = 3, 4, 7 and 9
                // it is the only one, and no position or width is set for them here.
                ObjectAnimator ax = ObjectAnimator.ofInt(animImage, "alpha", 255, 255);
                setAnim(ax, duration);
                animatorList.add(ax);

                // Chooses the landscape layout; a square canvas uses the portrait layout.
                if (canvasWidth > canvasHeight) {
                    if (i == 0) {
                        // Places the image in the top-right corner, 100dp wide, growing from 0.6
                        // to 0.8 scale.
                        animImage.setX(canvasWidth - DisplayUtil.dpToPx(context, 100));

                        animImage.setY(DisplayUtil.dpToPx(context, 15));
                        animImage.setShowWidth(DisplayUtil.dpToPx(context, 100));
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0.6f, 0.8f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0.6f, 0.8f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 1) {
                        // Shown at a seventh of the width, it slides in from the right until its
                        // right edge meets the canvas edge at 6/7 of the width.
                        animImage.setX(canvasWidth);

                        animImage.setY(-DisplayUtil.dpToPx(context, 40));

                        animImage.setShowWidth(canvasWidth / 7);
                        ax = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, canvasWidth*6/7f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 2) {
                        // The animator overrides this x at once, sliding from -imageWidth to 0.
                        animImage.setX(-canvasWidth);
                        animImage.setY(-DisplayUtil.dpToPx(context, 20));
                        animImage.setShowWidth(canvasWidth / 6);
                        ax = ObjectAnimator.ofFloat(animImage, "x", -animImage.getImageWidth(), 0);

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 3) {

                    } else if (i == 4) {

                    } else if (i == 5) {
                        animImage.setX(canvasWidth*4/5f);

                        // Anchors the bottom edge to the canvas bottom: y is the canvas height
                        // minus the image height scaled by shownWidth/imageWidth. Example: canvas
                        // 1920x1080, shown width 384, image 200x100 gives a displayed height of
                        // 192, so y=888.
                        animImage.setY(canvasHeight - animImage.getImageHeight() *(canvasWidth/5  / (float) animImage.getImageWidth()));
                        animImage.setShowWidth(canvasWidth/5);
                        ax = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, canvasWidth*4/5f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 6) {
                        animImage.setX(canvasWidth / 2);

                        // In landscape this image's width is a tenth of the canvas height, not of
                        // the width. It grows from scale 0 to 1 in place.
                        animImage.setY(canvasHeight -  animImage.getImageHeight() *(canvasHeight/10  / (float) animImage.getImageWidth()));
                        animImage.setShowWidth(canvasHeight/10);
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 7) {

                    } else if (i == 8) {
                        animImage.setX(canvasWidth*5/6f);

                        animImage.setY(canvasHeight/2f);
                        animImage.setShowWidth(canvasWidth/6);
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 9) {

                    } else if (i == 10) {
                        animImage.setX(0);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        // Images 10 to 13 form a bottom row, each a third of the width wide at x =
                        // 0, w/4, w/2 and 3w/4, so they overlap. Each rises from below the canvas
                        // until its bottom edge reaches the bottom. The added
                        // getFValueFromRelative(25) leaves landscape images that much lower.
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()) +getFValueFromRelative(25));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 11) {
                        animImage.setX(canvasWidth/4f);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()) +getFValueFromRelative(25));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 12) {
                        animImage.setX(canvasWidth/2f);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()) +getFValueFromRelative(25));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 13) {
                        animImage.setX(canvasWidth*3/4f);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()) +getFValueFromRelative(25));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    }
                } else {
                    if (i == 0) {
                        animImage.setX(canvasWidth - DisplayUtil.dpToPx(context, 110 ));
                        animImage.setY(DisplayUtil.dpToPx(context, 60));
                        animImage.setShowWidth(DisplayUtil.dpToPx(context, 100));
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0.8f, 1f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0.8f, 1.f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 1) {
                        animImage.setX(canvasWidth);

                        // On a narrow portrait canvas (width/height under 0.8) the image sits 20dp
                        // below the top; otherwise it is 20dp above.
                        animImage.setY(this.canvasWidth / this.canvasHeight < 0.8f ? DisplayUtil.dpToPx(context, 20) : -DisplayUtil.dpToPx(context, 20));

                        animImage.setShowWidth(canvasWidth / 4);
                        ax = ObjectAnimator.ofFloat(animImage, "x", canvasWidth, canvasWidth*3/4f);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 2) {
                        animImage.setY(canvasWidth / canvasHeight < 0.8f ? DisplayUtil.dpToPx(context, 30) : -DisplayUtil.dpToPx(context, 30));
                        animImage.setX(-canvasWidth);
                        animImage.setShowWidth(canvasWidth / 3);
                        ax = ObjectAnimator.ofFloat(animImage, "x", -animImage.getImageWidth(), 0);

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 3) {

                    } else if (i == 4) {

                    } else if (i == 5) {
                        animImage.setX(canvasWidth*2/3f);

                        animImage.setY(canvasHeight - animImage.getImageHeight() *(canvasWidth/3  / (float) animImage.getImageWidth()));
                        animImage.setShowWidth(canvasWidth/3);
                        // Passes the image's own height and width as the scale centres, unlike the
                        // other images here that grow from 0 scale.
                        animImage.setyScaleCenter(animImage.getImageHeight());
                        animImage.setxScaleCenter(animImage.getImageWidth());
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 6) {
                        animImage.setX(canvasWidth / 2);

                        animImage.setY(canvasHeight -  animImage.getImageHeight() *(canvasWidth/10  / (float) animImage.getImageWidth()));
                        animImage.setShowWidth(canvasWidth/10);
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 7) {

                    } else if (i == 8) {
                        animImage.setX(canvasWidth*5/6f);

                        animImage.setY(canvasHeight/2f);
                        animImage.setShowWidth(canvasWidth/6);
                        ax = ObjectAnimator.ofFloat(animImage, "xScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                        ax = ObjectAnimator.ofFloat(animImage, "yScale", 0f, 1);
                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 9) {

                    } else if (i == 10) {
                        animImage.setX(0);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        // In portrait, the bottom row has no relative offset, so each bottom edge
                        // ends exactly on the canvas bottom.
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()));

                        setAnim(ax, duration);
                         animatorList.add(ax);
                    } else if (i == 11) {
                        animImage.setX(canvasWidth/4f);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 12) {
                        animImage.setX(canvasWidth/2f);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    } else if (i == 13) {
                        animImage.setX(canvasWidth*3/4f);
                        animImage.setY(canvasHeight);
                        animImage.setShowWidth(canvasWidth/3);
                        ax = ObjectAnimator.ofFloat(animImage, "y", canvasHeight, canvasHeight-animImage.getImageHeight()*(canvasWidth/3f/ (float) animImage.getImageWidth()));

                        setAnim(ax, duration);
                        animatorList.add(ax);
                    }
                }

                animImage.setAnimators(animatorList);
                animImages.add(animImage);
            }
        }
    }

    /**
     * Shared timing for the batch animators: one run (repeat count 0) of the given length, easing
     * in and out.
     */
    private void setAnim(ValueAnimator ax, long time) {
        ax.setDuration(time);
        ax.setInterpolator(new AccelerateDecelerateInterpolator());
        ax.setRepeatCount(0);
    }

    @Override
    public int hashCode() {
        // Returns a fixed constant, so every instance has the same hash whatever its state.
        return 2122328247;
    }

    @Override
    public void onRelease() {
        // Runs only when delCreateObjectRecord returns true, the counterpart of the constructor's
        // guard. It recycles the shared bitmaps first, then nulls every slot so the static arrays
        // stop referring to them.
        if (delCreateObjectRecord(HWNightFramePart.class)) {
            for (Bitmap bitmap : bmps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            for (int i = 0; i < bmps.length; i++) {
                bmps[i] = null;
            }

            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = null;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, long touchTime) {
        // The touch time made relative to the part's start, which is the timeline every added
        // image uses.
        long st = touchTime - startTime;

        // Example: with index 0 the threshold is -1000, so any touch with st of -1000 or more adds
        // the first batch. With index 1 it is 9000, 1000 before the first batch's end at 10000
        // when that batch began at st=0.
        if(st>=index*10000-1000){
            addAnimImage(st, true);
        }else{
            addAnimImage(st, false);
        }

          // Adds types 0 to 7 once each, which covers every slot of xWidth and xHeight.
          if(isFirst){
              for(int i=0;i<8;i++){
                  addAnimImage(i,touchTime-startTime);
              }
              isFirst=false;
              this.lastAddTime=touchTime;
          }
    }
}
