/*
 * A two-button dialog built from the layout dialog_custom, with its style, layout and view ids
 * resolved by name through IdController. The constructor inflates the layout, applies the
 * application's static fonts and hides the title, and the setters then fill in the text. Clicks
 * reach the caller through OnClickCancelAndDeleteListener, but the buttons only get click handlers
 * once a non-null listener has been set. It depends on VideoApplication.onCreate having run,
 * because both the fonts and the lookup context come from its statics.
 */
package com.pribelio.glitch.start.creator.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pribelio.glitch.start.creator.application.IdController;
import com.pribelio.glitch.start.creator.application.VideoApplication;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private TextView title;
    private TextView content;
    private TextView noContent;

    private TextView leftBtn;
    private TextView rightBtn;
    private Context context;

    private CustomDialog.OnClickCancelAndDeleteListener listener;


    public CustomDialog(Context context) {
        // The theme is looked up by the name "dialog"; an unknown name yields 0, which means no
        // explicit theme.
        super(context, IdController.getIntstyle("dialog"));
        this.context = context;
        View view = LayoutInflater.from(context).inflate(IdController.getIntlayout("dialog_custom"), null);
        title = view.findViewById(IdController.getIntid("dialog_custom_title"));
        content = view.findViewById(IdController.getIntid("dialog_custom_content"));
        noContent = view.findViewById(IdController.getIntid("dialog_custom_content_no_title"));

        // 界面按钮
        leftBtn = view.findViewById(IdController.getIntid("dialog_custom_cancel"));
        rightBtn = view.findViewById(IdController.getIntid("dialog_custom_confirm"));
        // 字体设置
        title.setTypeface(VideoApplication.TextFont);
        content.setTypeface(VideoApplication.ThemeFont);
        noContent.setTypeface(VideoApplication.TextFont);
        leftBtn.setTypeface(VideoApplication.TextFont);
        rightBtn.setTypeface(VideoApplication.TextFont);

        setContentView(view);
        // The title starts hidden and appears only when setTitle(String) is called.
        title.setVisibility(View.GONE);

    }

    public TextView getContent() {
        return this.content;
    }

    public TextView getNoContent() {
        return this.noContent;
    }

    public TextView getTitle() {
        return this.title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitle(String title) {
        if (this.title != null) {
            this.title.setVisibility(View.VISIBLE);
            this.title.setText(title);
        }
    }

    public void setContent(String content) {
        if (this.content != null) {
            this.content.setText(content);
            // Clears fake bold and replaces the ThemeFont set in the constructor with the default
            // normal typeface, so content set this way loses the app font.
            this.content.getPaint().setFakeBoldText(false);
            this.content.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

    public void setNoContent(String content) {
        if (this.noContent != null) {
            this.noContent.setText(content);
        }
    }

    public void setCancel(String str) {
        if (leftBtn != null) {
            leftBtn.setText(str);
        }
    }

    public void setDelete(String str) {
        if (rightBtn != null) {
            rightBtn.setText(str);
        }
    }

    /**
     * A null listener is ignored: the buttons then have no handlers and any earlier listener stays
     * in place.
     */
    public void setOnClickCancelAndDeleteListener(CustomDialog.OnClickCancelAndDeleteListener listener) {
        if (listener != null) {
            rightBtn.setOnClickListener(this);
            leftBtn.setOnClickListener(this);
            this.listener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        // The left button calls onClickLeft and the right button calls onClickRight; any other
        // view id is ignored.
        if (v.getId() == IdController.getIntid("dialog_custom_cancel")) {
            listener.onClickLeft(v);
        } else if (v.getId() == IdController.getIntid("dialog_custom_confirm")) {
            listener.onClickRight(v);
        }
    }

    public interface OnClickCancelAndDeleteListener {
        void onClickLeft(View view);

        void onClickRight(View view);
    }
}
