/*
 * Full-width, non-cancelable dialog with two text buttons that reports the user's choice to an
 * onFuncCheckCountry listener. onCreate resolves the layout and both buttons, then wires click
 * handling. Cancel dismisses the dialog and calls onFinishCountryLocal, while OK calls
 * onCheckCountryLocal and leaves dismissal to the listener.
 */
package com.zenrenix.open;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;

public class CheckCountryDialog extends Dialog implements
        android.view.View.OnClickListener {
    private TextView tvCancelCountryVersion, tvOkeCountryVersion;
    private Context mContext;
    private Activity activity;
    /**
     * Must be set before any button tap, because onClick calls it without a null check.
     */
    private onFuncCheckCountry mOnFuncCheckCountry;

    /**
     * This constructor leaves activity null, so onCreate reads the display width through the
     * dialog's own window.
     */
    public CheckCountryDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public CheckCountryDialog(Context context, Activity ac) {
        super(context);
        this.mContext = context;
        this.activity = ac;
    }

    private void initEvent() {
        tvCancelCountryVersion.setOnClickListener(this);
        tvOkeCountryVersion.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tells the buttons apart by comparing view ids with the two stored TextViews.
        if (v.getId() == tvCancelCountryVersion.getId()) {
            dismiss();
            mOnFuncCheckCountry.onFinishCountryLocal();

        } else if (v.getId() == tvOkeCountryVersion.getId()) {
            mOnFuncCheckCountry.onCheckCountryLocal();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name at runtime through IdController.
        setContentView(IdController.getIntlayout("dialog_check_country"));

        // Uses the given activity's window manager when one was passed, otherwise the dialog
        // window's own.
        Display disp = (activity != null ? activity.getWindowManager()
                : getWindow().getWindowManager()).getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Only the width changes, to the display width in pixels; the height keeps its existing
        // value.
        params.width = disp.getWidth();
        getWindow().setAttributes(params);
        // Neither outside touches nor the back key close the dialog, so the two buttons are the
        // only exits.
        setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Views are looked up after setContentView and before initEvent, which needs them
        // non-null.
        tvCancelCountryVersion = (TextView) findViewById(IdController.getIntid("tv_cancel_dialog_country"));
        tvOkeCountryVersion = (TextView) findViewById(IdController.getIntid("tv_ok_dialog_country"));
        initEvent();
    }

    public void setOnFuncCheckCountry(onFuncCheckCountry listener) {
        mOnFuncCheckCountry = listener;
    }

    public interface onFuncCheckCountry {
        void onCheckCountryLocal();

        void onFinishCountryLocal();
    }
}
