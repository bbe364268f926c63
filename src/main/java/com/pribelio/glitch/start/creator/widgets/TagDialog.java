/*
 * Shows a tag-copy panel whose editable text is preset to default tags. The panel is revealed and
 * hidden by animating a circular clip on a ZoomCircleLayout. The constructor inflates the layout,
 * sizes the panel from the screen width, centres the clip circle on the panel and, 100 ms later,
 * starts the reveal. endAnimation runs the same animation in reverse and hides the panel when it
 * ends. Clicks on the outer area and on the copy button both go to the single listener passed to
 * setOnClickListener, and getTag returns the text as the user left it.
 */
package com.pribelio.glitch.start.creator.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.view.layout.ZoomCircleLayout;

public class TagDialog extends FrameLayout {

    public static String defaultTag = "@example_studio #examplestudio #funimate \n#musically #videooftheday\n#video#love #bestoftheday\n#happiness #cool #family\n#lol #like4like #followme";
    private FrameLayout btnCopy;

    private EditText content;

    private ZoomCircleLayout dialogContent;

    public TagDialog(Context context) {
        this(context, null);
    }

    public TagDialog(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(IdController.getIntlayout("layout_tag_dialog"), this, true);
        TextView txtTitle = (TextView) this.findViewById(IdController.getIntid("txt_dialog_title"));
        content = (EditText) this.findViewById(IdController.getIntid("txt_dialog_content"));
        content.setText(defaultTag);
        // Puts the cursor after the preset text, so typing appends to it.
        content.setSelection(defaultTag.length());
        TextView txtCopy = (TextView) this.findViewById(IdController.getIntid("txt_dialog_copy"));
        dialogContent = this.findViewById(IdController.getIntid("content"));
        btnCopy = (FrameLayout) findViewById(IdController.getIntid("btn_dialog_copy"));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogContent.getLayoutParams();
        // The panel is 80.6% of the screen width, with a height of 1.1034 × that width; on a 1080
        // px screen this gives 870 × 959.
        params.width = (int) (DisplayUtil.getScreenWidth(getContext()) * 0.806f);
        params.height = (int) (params.width * 1.1034f);
        dialogContent.setLayoutParams(params);

        dialogContent.setClipOutLines(true);
        // Setting any click listener, even null, makes a view clickable. Taps inside the panel are
        // therefore consumed and don't reach the listener on root_dialog.
        dialogContent.setOnClickListener(null);
        // The clip centre is the panel's midpoint, (435, 480) on a 1080 px screen. The height term
        // is multiplied before truncation, so it can differ by a pixel from the layout height.
        dialogContent.setCenter((int) (DisplayUtil.getScreenWidth(getContext()) * 0.806f) / 2, (int) (DisplayUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f) / 2);

        // Handler() binds to the constructing thread's Looper, so this view must be built on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startAnimation();
            }
        }, 100);
    }

    private void startAnimation() {
        dialogContent.setVisibility(VISIBLE);
        ValueAnimator mAnimator;
        // The final radius of 1.2 × screen width exceeds the distance from the panel's centre to
        // its corners (about 648 px on a 1080 px screen), so the whole panel is shown when the
        // animation ends.
        mAnimator = ValueAnimator.ofInt(0, (int) (DisplayUtil.getScreenWidth(getContext()) * 1.2f));
        mAnimator.setDuration(getDelay());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        mAnimator.setTarget(dialogContent);
        mAnimator.start();
    }


    public void endAnimation() {
        ValueAnimator mAnimator;
        // Shrinks the clip from the full radius to zero, and sets the panel INVISIBLE only once
        // the animation ends.
        mAnimator = ValueAnimator.ofInt((int) (DisplayUtil.getScreenWidth(getContext()) * 1.2f), 0);
        mAnimator.setDuration(getDelay());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dialogContent.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.setTarget(dialogContent);
        mAnimator.start();

    }

    /**
     * Duration in milliseconds for both the reveal and the hide animation.
     */
    public int getDelay() {
        return 500;
    }


    /**
     * Overrides View.getTag with a covariant String return, so it yields the edited text rather
     * than any value stored through setTag.
     */
    @Override
    public String getTag() {
        return content.getText().toString();
    }


    /**
     * The same listener goes to this view, to root_dialog and to the copy button, so callers must
     * tell the clicks apart by the clicked view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        this.findViewById(IdController.getIntid("root_dialog")).setOnClickListener(l);
        btnCopy.setOnClickListener(l);
    }

}
