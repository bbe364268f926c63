/*
 * Shows an inflated hint panel with an illustration and joined hint text: the sticker hint by
 * default, or the text hint after setTextHint. The illustration is loaded through
 * ImageViewRecycler, with the call chosen by the device tier flags in VideoApplication. release
 * hands the image back to ImageViewRecycler.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

import lib.image.bitmap.util.ImageViewRecycler;

public class StickerLongTouchWarnView extends FrameLayout {

    private ImageView image;
    private TextView tvHint1,tvHint2;

    public StickerLongTouchWarnView(Context context) {
        super(context);
        iniView();
    }


    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("view_sticker_long_touch_warn"), this, true);

        image = (ImageView)findViewById(IdController.getIntid("image"));
        tvHint1 = (TextView)findViewById(IdController.getIntid("text_view_1"));
        tvHint2 = (TextView)findViewById(IdController.getIntid("text_view_2"));

        Bitmap mBitmap = null;
        // The low tier passes 4 to the load call, medium passes 2, and all others use the call
        // without that argument. The low flag is checked first, so a device flagged as both low
        // and medium takes the first branch.
        if(VideoApplication.isLowPhone){
            mBitmap = ImageViewRecycler.loadBitmap(getResources(), "home/long_touch.webp",4);
        }else if(VideoApplication.isMediumPhone){
            mBitmap = ImageViewRecycler.loadBitmap(getResources(), "home/long_touch.webp",2);
        }
        else {
            mBitmap = ImageViewRecycler.loadBitmap(getResources(), "home/long_touch.webp");
        }
        // Joins two string resources into the first text view. The second text view is not set
        // here.
        tvHint1.setText(getResources().getString(IdController.getIntstring("sticker_first_hint_1")) + getResources().getString(IdController.getIntstring("sticker_first_hint_2")));
        image.setImageBitmap(mBitmap);

    }

    /**
     * Recycles the bitmap through ImageViewRecycler; call this when the panel is dismissed.
     */
    public void release(){
        ImageViewRecycler.recycle(image);
    }


    /**
     * Same tier order as iniView, but swaps in the text-hint strings and the text-specific image.
     */
    public void setTextHint() {
        tvHint1.setText(getResources().getString(IdController.getIntstring("text_first_hint_1")) + getResources().getString(IdController.getIntstring("text_first_hint_2")));
        Bitmap mBitmap = null;
        if(VideoApplication.isLowPhone){
            mBitmap = ImageViewRecycler.loadBitmap(getResources(), "home/long_touch_text.webp",4);
        }else if(VideoApplication.isMediumPhone){
            mBitmap = ImageViewRecycler.loadBitmap(getResources(), "home/long_touch_text.webp",2);
        }
        else {
            mBitmap = ImageViewRecycler.loadBitmap(getResources(), "home/long_touch_text.webp");
        }
        image.setImageBitmap(mBitmap);
    }
}
