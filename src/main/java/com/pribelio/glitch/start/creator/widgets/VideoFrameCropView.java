/*
 * Builds a crop panel with four mode items (Z rotation, Y rotation, X rotation, scale), two
 * one-shot actions (mirror, flip) and one 0..1000 seek bar. Every progress change goes to the
 * listener callback for the current mode. Choosing a mode or pressing restore runs
 * syncSeekProgress, which sets the bar from the VideoPart's current value for that mode. The order
 * in which iniView adds the six items matters: selectButton maps list indexes 0..3 to modes, so
 * reordering the adds changes which item drives which axis.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.part.VideoPart;

import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoFrameCropView extends FrameLayout {
    private OnFrameCropListener onFrameCropListener;
    private Handler handler = new Handler();
    /**
     *  1.旋转 Z轴
     *  2.上下旋转 X轴
     *  3.左右旋转 Y轴
     *  4.缩放
     */
    public enum CropOperation{
        ROTATE_Z,
        ROTATE_X,
        ROTATE_Y,
        SCALE
    }
    /**
     * Starts as ROTATE_Z to match the first item, which iniView selects at the end.
     */
    private CropOperation cropOperation = CropOperation.ROTATE_Z;
    private SeekBar seekBar;
    private LinearLayout linearLayout;
    /**
     * Holds the items in insertion order: indexes 0..3 are the mode items and 4..5 are mirror and
     * flip. selectButton depends on this order.
     */
    private List<View> views;
    /**
     * May be null. In that case syncSeekProgress leaves the bar untouched.
     */
    private VideoPart videoPart;
    public VideoFrameCropView(Context context, VideoPart part) {
        super(context);
        this.videoPart = part;
        iniView();
    }

    /**
     * Inflates one action item and appends it to the options row as a side effect, so the call
     * order is the on-screen order. The icon shows res_select while pressed and res_id otherwise.
     * A click picks its callback by comparing res_id with known mipmap ids, and icons that match
     * none of them do nothing.
     */
    private View buildItemClicks(final int res_id, final int res_select, int res_title){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the row's LayoutParams are supplied at addView instead.
        final View itemOP = layoutInflater.inflate(IdController.getIntlayout("item_frame_crop_op"), null, false);
        // Weight 1 shares the row equally among all items.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1F;
        linearLayout.addView(itemOP, params);
        ImageView imageView = itemOP.findViewById(IdController.getIntid("image_view"));
        TextView textView = itemOP.findViewById(IdController.getIntid("text_view"));
        textView.setText(res_title);
        StateListDrawable selectedDrawable = new StateListDrawable();
        Drawable drawable = getResources().getDrawable(res_id);
        selectedDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
        Drawable drawable1 = getResources().getDrawable(res_select);
        selectedDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable1);
        imageView.setImageDrawable(selectedDrawable);
        itemOP.setOnClickListener(view -> {
            if(res_id == IdController.getIntmipmap("img_rotate_flip")){
                // The listener is checked at click time, so one set after construction still
                // receives the event.
                if(onFrameCropListener != null){
                    onFrameCropListener.onClickFilp();
                }
            }else if(res_id == IdController.getIntmipmap("img_rotate_mirror")){
                if(onFrameCropListener != null){
                    onFrameCropListener.onClickMirror();
                }
            }else if(res_id == IdController.getIntmipmap("img_edit_rotate")){
                if(onFrameCropListener != null){
                    onFrameCropListener.onClickRestore();
                }
            }
        });

        return itemOP;
    }

    /**
     * Inflates one mode item and appends it to the options row. The icon shows res_id while
     * selected and res_select while not selected. A click only switches the mode through
     * selectButton and fires no listener call directly.
     */
    private View buildItemSelects(final int res_id, final int res_select, int res_title){
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemOP = layoutInflater.inflate(IdController.getIntlayout("item_frame_crop_op"), null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1F;
        linearLayout.addView(itemOP, params);
        ImageView imageView = itemOP.findViewById(IdController.getIntid("image_view"));
        TextView textView = itemOP.findViewById(IdController.getIntid("text_view"));
        textView.setText(res_title);
        StateListDrawable selectedDrawable = new StateListDrawable();
        Drawable drawable = getResources().getDrawable(res_id);
        selectedDrawable.addState(new int[]{android.R.attr.state_selected}, drawable);
        Drawable drawable1 = getResources().getDrawable(res_select);
        selectedDrawable.addState(new int[]{-android.R.attr.state_selected}, drawable1);
        imageView.setImageDrawable(selectedDrawable);
        itemOP.setOnClickListener(view -> selectButton(itemOP));

        return itemOP;
    }
    private void iniView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(IdController.getIntlayout("view_video_frame_crop"), this, true);
        // An empty click listener makes the panel clickable, so taps on its background are
        // consumed there instead of reaching views behind it.
        view.setOnClickListener(view1 -> {});
        seekBar = view.findViewById(IdController.getIntid("seek_bar"));
        linearLayout = view.findViewById(IdController.getIntid("frame_crop_options_ll"));

        views = new ArrayList<>();
        // Y is added before X on purpose: selectButton maps index 1 to ROTATE_Y and index 2 to
        // ROTATE_X.
        View rotateZ = buildItemSelects(IdController.getIntmipmap("img_rotate_rptary"), IdController.getIntmipmap("img_rotate_rptary_pressed"), IdController.getIntstring("rotary"));
        views.add(rotateZ);
        View rotateY = buildItemSelects(IdController.getIntmipmap("img_rotate_horizontal"), IdController.getIntmipmap("img_rotate_horizontal_pressed"), IdController.getIntstring("horizontal"));
        views.add(rotateY);
        View rotateX = buildItemSelects(IdController.getIntmipmap("img_rotate_vertical"), IdController.getIntmipmap("img_rotate_vertical_pressed"), IdController.getIntstring("vertical"));
        views.add(rotateX);
        View scale = buildItemSelects(IdController.getIntmipmap("img_rotate_zoom"), IdController.getIntmipmap("img_rotate_zoom_pressed"), IdController.getIntstring("zoom"));
        views.add(scale);
        View rotateMirro = buildItemClicks(IdController.getIntmipmap("img_rotate_mirror"), IdController.getIntmipmap("img_rotate_mirror_pressed"), IdController.getIntstring("mirror"));
        views.add(rotateMirro);
        View rotateFlip = buildItemClicks(IdController.getIntmipmap("img_rotate_flip"), IdController.getIntmipmap("img_rotate_flip_pressed"), IdController.getIntstring("flip"));
        views.add(rotateFlip);

        findViewById(IdController.getIntid("fl_adjust_done")).setOnClickListener(view12 -> {
            if(onFrameCropListener != null){
                onFrameCropListener.onBack();
            }
        });
        findViewById(IdController.getIntid("fl_adjust_restore")).setOnClickListener(view12 -> {
            if(onFrameCropListener != null){
                // onClickRestore runs before syncSeekProgress, so the bar reads the part's values
                // only after the listener has handled the restore.
                onFrameCropListener.onClickRestore();
                syncSeekProgress();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress at the last release handled here. The initial -1 ensures the first release
            // is always checked.
            private int lastProgress = -1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic changes also reach the listener, both from
                // syncSeekProgress and from the snap below.
                if(onFrameCropListener != null){
                    switch (cropOperation) {
                        case ROTATE_X:
                            onFrameCropListener.rotateXProgress(progress);
                            break;
                        case ROTATE_Y:
                            onFrameCropListener.rotateYProgress(progress);
                            break;
                        case ROTATE_Z:
                            onFrameCropListener.rotateZProgress(progress);
                            break;
                        case SCALE:
                            onFrameCropListener.scaleProgress(progress);
                            break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scale is never snapped; only the three rotations are.
                if(cropOperation != CropOperation.SCALE){
                    int currProgress = seekBar.getProgress();
                    if(currProgress != lastProgress){
                        // Snap rotations near the middle back to zero
                        if(450 < currProgress &&  currProgress < 550){
                            // Example: a release at 470 becomes 500, which maps back to (500 /
                            // 1000 * 60) - 30 = 0 degrees. 450 and 550 themselves stay as they are
                            // because both bounds are strict. setProgress fires onProgressChanged
                            // again, so the listener receives 500.
                            currProgress = 500;
                            seekBar.setProgress(currProgress);
                        }
                        lastProgress = currProgress;
                    }
                }
            }
        });

        // Selecting index 0 sets ROTATE_Z, syncs the bar and applies the highlight colors before
        // the panel is first shown.
        selectButton(views.get(0));
    }

    /**
     * Maps the item's position in views to a mode and resyncs the bar, then marks that item
     * selected with white text. Every other item is deselected and gets the translucent #44ffffff
     * text. A view not in the list yields index -1: the mode stays, and every item ends up
     * deselected.
     */
    private void selectButton(View view){
        int index = views.indexOf(view);
        if(index == 0){
            cropOperation = CropOperation.ROTATE_Z;
            syncSeekProgress();
        }else if(index == 1){
            cropOperation = CropOperation.ROTATE_Y;
            syncSeekProgress();
        }else if(index == 2){
            cropOperation = CropOperation.ROTATE_X;
            syncSeekProgress();
        }else if(index == 3){
            cropOperation = CropOperation.SCALE;
            syncSeekProgress();
        }
        for (int i=0; i<views.size(); i++) {
            View item  = views.get(i);
            if(i == index){
                item.setSelected(true);
                TextView textView = item.findViewById(IdController.getIntid("text_view"));
                textView.setTextColor(Color.parseColor("#ffffff"));
            }else {
                item.setSelected(false);
                TextView textView = item.findViewById(IdController.getIntid("text_view"));
                textView.setTextColor(Color.parseColor("#44ffffff"));
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Converts the new pixel height to dp so the 210 threshold holds across screen densities.
        int realHeight = DisplayUtil.px2dip(getContext(), getHeight());
        if(realHeight < 210){
            // The margin change is posted 100 ms later instead of applied inside the size
            // callback. The cast requires seek_bar_layout's parent to be a RelativeLayout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View seekBarLayout = findViewById(IdController.getIntid("seek_bar_layout"));
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams();
                    layoutParams.bottomMargin = DisplayUtil.dip2px(getContext(), 55);
                    seekBarLayout.setLayoutParams(layoutParams);
                }
            }, 100);
        }
    }

    public void setOnFrameCropListener(OnFrameCropListener onFrameCropListener) {
        this.onFrameCropListener = onFrameCropListener;
    }

    /**
     * Moves the bar to the part's stored value for the current mode. If that differs from the
     * bar's progress, setProgress fires onProgressChanged, so the listener hears the value for the
     * current mode.
     */
    public void syncSeekProgress() {
        if(videoPart == null){
            return;
        }
        // Rotations span -30..30 degrees, mapped onto 0..1000
        int progress = 500;
        switch (cropOperation){
            case ROTATE_X:{
                float cropValue = videoPart.getRotateXCrop();
                // Example: 15 degrees gives (15 + 30) / 60 * 1000 = 750, and -30 gives 0.
                progress = Math.round((cropValue + 30F) / 60F * 1000F);
            }break;
            case ROTATE_Y:{
                float cropValue = videoPart.getRotateYCrop();
                progress = Math.round((cropValue + 30F) / 60F * 1000F);
            }break;
            case ROTATE_Z:{
                float cropValue = videoPart.getRotateZCrop();
                progress = Math.round((cropValue + 30F) / 60F * 1000F);
            }break;
            case SCALE:{
                // Scale maps 1.0 to 0 and 1.5 to 500. Values of 2.0 and above are capped at 1000.
                // Unlike the rotations, this result is truncated rather than rounded.
                float value = videoPart.getScaleCrop() - 1F;
                if (value > 1F) {
                    value = 1f;
                }
                progress = (int) (value * 1000F);
            }break;
        }

        seekBar.setProgress(progress);
    }

    /**
     * Receives the panel's events: onBack from the done button, onClickRestore from restore, the
     * four progress callbacks for the active mode with raw 0..1000 values, and onClickFilp and
     * onClickMirror from the action items.
     */
    public interface OnFrameCropListener{
        void onBack();
        void onClickRestore();
        void rotateXProgress(int progress);
        void rotateYProgress(int progress);
        void rotateZProgress(int progress);
        void scaleProgress(int progress);
        void onClickFilp();
        void onClickMirror();
    }
}
