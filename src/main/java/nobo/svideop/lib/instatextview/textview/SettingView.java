/*
 * Builds a settings panel that edits the text alignment and shadow direction of a TextFixedView
 * supplied through setTextFixedView. iniView inflates the layout, wires the three alignment
 * buttons to listeners that call setTextAlign, and maps ShadowSeekBar positions to SHADOWALIGN
 * values passed to setPaintShadowLayer. iniData does the reverse, reading the current shadow and
 * alignment from the view's TextDrawer to set the seek bar position and the selected alignment
 * icon. setTextFixedView must be called before any click, seek bar change or iniData call, since
 * each of these dereferences textFixedView.
 */
package nobo.svideop.lib.instatextview.textview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import nobo.svideop.lib.instatextview.R;
import nobo.svideop.lib.instatextview.edit.TextFixedView;
import nobo.svideop.lib.instatextview.text.TextDrawer;
import nobo.svideop.lib.instatextview.text.TextDrawer.SHADOWALIGN;
import nobo.svideop.lib.instatextview.text.TextDrawer.TEXTALIGN;
import nobo.svideop.lib.instatextview.utils.SelectorImageView;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class SettingView extends FrameLayout {
    private ShadowSeekBar bar;
    private FrameLayout leftLayout, centreLayout, rightLayout;
    private SelectorImageView leftImage, centerImage, rightImage;
    private TextFixedView textFixedView;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this view.
     */
    private Handler handler = new Handler();
    /**
     * Applies left alignment at once, then marks only the left icon as selected; the centre and
     * right listeners follow the same pattern for their own alignment.
     */
    private View.OnClickListener leftClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.LEFT);
            // The icon selection changes 100 ms after the alignment is applied, on the handler's
            // thread, not in the same click callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(true);
                    centerImage.setSelected(false);
                    rightImage.setSelected(false);
                }
            },100);
        }
    };

    private View.OnClickListener centerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.CENTER);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(false);
                    centerImage.setSelected(true);
                    rightImage.setSelected(false);
                }
            },100);
        }
    };

    private View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            textFixedView.setTextAlign(TextDrawer.TEXTALIGN.RIGHT);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    leftImage.setSelected(false);
                    centerImage.setSelected(false);
                    rightImage.setSelected(true);
                }
            },100);
        }
    };

    public SettingView(Context context) {
        super(context);
        // Both constructors share one setup path, so views inflated from XML and views created in
        // code end up wired the same way.
        iniView();
    }

    public SettingView(Context context,AttributeSet attrs) {
        super(context,attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true places the inflated children directly inside this
        // FrameLayout, which is why the following findViewById calls can locate them.
        inflater.inflate(R.layout.edit_setting_view,this,true);
        bar = (ShadowSeekBar) findViewById(R.id.shadow_seek_bar);
        leftLayout = (FrameLayout) findViewById(R.id.alignment_left_fl);
        centreLayout = (FrameLayout) findViewById(R.id.alignment_centre_fl);
        rightLayout = (FrameLayout) findViewById(R.id.alignment_right_fl);
        leftImage = (SelectorImageView) findViewById(R.id.alignment_left_img);
        centerImage = (SelectorImageView) findViewById(R.id.alignment_centre_img);
        rightImage = (SelectorImageView) findViewById(R.id.alignment_right_img);
        // Each listener is set on both the frame and its image, so tapping either one triggers the
        // same alignment change.
        leftLayout.setOnClickListener(leftClick);
        leftImage.setOnClickListener(leftClick);
        centreLayout.setOnClickListener(centerClick);
        centerImage.setOnClickListener(centerClick);
        rightLayout.setOnClickListener(rightClick);
        rightImage.setOnClickListener(rightClick);
        leftImage.setImgPath("text/text_ui/img_alignment_left.png");
        leftImage.setImgPressedPath("text/text_ui/img_alignment_left_pressed.png");
        centerImage.setImgPath("text/text_ui/img_alignment_center.png");
        centerImage.setImgPressedPath("text/text_ui/img_alignment_center_pressed.png");
        rightImage.setImgPath("text/text_ui/img_alignment_right.png");
        rightImage.setImgPressedPath("text/text_ui/img_alignment_right_pressed.png");
        leftImage.loadImage();
        centerImage.loadImage();
        rightImage.loadImage();
        // Starts with left selected; iniData later replaces this with the view's actual alignment.
        leftImage.setSelected(true);
        bar.setListener(new ShadowSeekBar.onShadowSeekBarListener() {
            @Override
            public void onChanged(int position) {
                // Positions 0 to 9 each choose one shadow direction, with 0 meaning no shadow; any
                // other position falls through the switch and changes nothing.
                switch (position) {
                    case 0:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.NONE);
                        break;
                    case 1:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.CENTER);
                        break;
                    case 2:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.TOP);
                        break;
                    case 3:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.RIGHT_TOP);
                        break;
                    case 4:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.RIGHT);
                        break;
                    case 5:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.RIGHT_BOTTOM);
                        break;
                    case 6:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.BOTTOM);
                        break;
                    case 7:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.LEFT_BOTTOM);
                        break;
                    case 8:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.LEFT);
                        break;
                    case 9:
                        textFixedView.setPaintShadowLayer(SHADOWALIGN.LEFT_TOP);
                        break;
                }
            }
        });
    }

    /**
     * 初始化界面
     */
    public void iniData() {
        // Uses the enum's declaration index as the bar position, so this matches the listener
        // above only when SHADOWALIGN lists its constants in the same order as cases 0 to 9. If no
        // constant equals ali, the bar keeps its current position.
        SHADOWALIGN ali = textFixedView.getTextDrawer().getPaintShadowLayer();
        for (int i = 0; i < SHADOWALIGN.values().length; i++) {
            if (ali == SHADOWALIGN.values()[i]) {
                bar.setNowPosition(i);
                break;
            }
        }
        TEXTALIGN align  = textFixedView.getTextDrawer().getTextAlign();
        switch (align){
            case LEFT:
            {
                leftImage.setSelected(true);
                centerImage.setSelected(false);
            }
            break;
            case CENTER:
            {
                leftImage.setSelected(false);
                centerImage.setSelected(true);
            }
            break;
            case RIGHT:
            {
                leftImage.setSelected(false);
                centerImage.setSelected(false);
                rightImage.setSelected(true);
            }
            return;
            default:
                // Any other alignment returns without touching the icons, so they keep whatever
                // selection they had before.
                return;
        }
        rightImage.setSelected(false);
    }

    /**
     * 加载图片
     */
    public void loadImage() {
        bar.loadImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Applies only when the screen width is 480 or less, replacing four layout heights with
        // fixed dp values, for example 70 dp for ll_1. Because the values are constant, running
        // this again on every size change gives the same result.
        if(DisplayUtil.getScreenWidth(getContext()) <= 480 ) {
            View ll_1 = findViewById(R.id.ll_1);
            // Each cast requires the view's parent to be a LinearLayout; any other parameter type
            // would throw ClassCastException here.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ll_1.getLayoutParams();
            lp.height = DisplayUtil.dp2px(getContext(),70.0F);
            ll_1.setLayoutParams(lp);
            View text1 = findViewById(R.id.text_1);
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) text1.getLayoutParams();
            lp1.height = DisplayUtil.dp2px(getContext(),30.0F);
            text1.setLayoutParams(lp1);
            View ll_3 = findViewById(R.id.ll_3);
            LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ll_3.getLayoutParams();
            lp2.height = DisplayUtil.dp2px(getContext(),40.0F);
            ll_3.setLayoutParams(lp2);
            View text2 = findViewById(R.id.text_2);
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) text2.getLayoutParams();
            lp3.height = DisplayUtil.dp2px(getContext(),30.0F);
            text2.setLayoutParams(lp3);
        }
    }

    /**
     * 释放图片
     */
    public void releaseImage() {
        bar.releaseImage();
    }

    /**
     * 设置当前生成控件
     * @param textFixedView
     */
    public void setTextFixedView(TextFixedView textFixedView) {
        // Stores the view that all listeners and iniData act on; it has to be set before those
        // run.
        this.textFixedView = textFixedView;
    }
}
