/*
 * A dialog showing the layout dialog_hint that dismisses itself on a timer started in its
 * constructor. dismiss clears every pending callback, so after a manual dismiss the timer cannot
 * fire again.
 */
package com.pribelio.glitch.start.creator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.pribelio.glitch.start.creator.application.IdController;

public class HintDialog extends Dialog {
    private Context context;
    /**
     * Created at construction, so it posts to the looper of the thread that builds the dialog.
     */
    private Handler handler = new Handler();

    public HintDialog(Context context, int millis) {
        super(context, IdController.getIntstyle("dialog"));
        this.context = context;
        View view = LayoutInflater.from(context).inflate(IdController.getIntlayout("dialog_hint"), null);
        setContentView(view);
        // The delay counts from construction rather than from show, so calling show later shortens
        // the visible time, and a millis of 0 dismisses on the next pass of the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, millis);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (handler != null) {
            // Passing null removes every pending callback and message on this handler, including
            // the auto-dismiss runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
