/*
 * Dialog that asks for a folder name and reports cancel and confirm taps to a
 * NewFolderDialogListener. The constructor inflates the layout and attaches a NameInputFilter to
 * the text field and a ClearInputClickListener to the clear button. The two action buttons only
 * respond after setClickListener has been given a non-null listener. The caller then reads the
 * name with getInput.
 */
package com.obmedex.proads.filebrowser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmedex.proads.filebrowser.R;

public class NewFolderDialog extends Dialog implements View.OnClickListener{
    private TextView confirmButton;//确定按钮
    private TextView cancelButton;//取消按钮
    EditText inputView;
    private View clearButton;
    private NewFolderDialogListener listener;

    public NewFolderDialog(Context context) {
        super(context, R.style.dialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_newfolder, null);
        cancelButton = (TextView) layout.findViewById(R.id.dialog_custom_cancel);
        inputView = (EditText) layout.findViewById(R.id.edit_input);
        clearButton =layout.findViewById(R.id.btn_clear);
        confirmButton = (TextView) layout.findViewById(R.id.dialog_custom_confirm);
        clearButton.setOnClickListener(new ClearInputClickListener(this));
        NameInputFilter inputFilter=new NameInputFilter(this);
        inputView.setFilters(new InputFilter[]{inputFilter});
        setContentView(layout);
    }
    public String getInput(){
        // Whitespace is trimmed before the empty check, so an input of only spaces counts as
        // nothing entered.
        String trim=inputView.getText().toString().trim();
        if(trim==null||trim.equals("")){// falls back to the hint when nothing was entered
            return inputView.getHint().toString().trim();
        }
        return trim;
    }
    /**
     * 设置监听事件
     */
    public void setClickListener(NewFolderDialogListener listener) {
        // A null listener is ignored and leaves the buttons unwired, so the buttons never reach
        // onClick without a listener set.
        if (null != listener) {
            this.listener = listener;
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }
    }
    public void requestInputFocus(){
        inputView.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The cancel view maps to onClickLeft and the confirm view to onClickRight; clicks from
        // any other view do nothing.
        if (id == R.id.dialog_custom_cancel) {
            listener.onClickLeft(v);
        } else if (id == R.id.dialog_custom_confirm) {
            listener.onClickRight(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public interface NewFolderDialogListener{
        void onClickLeft(View v);
        void onClickRight(View v);
    }
}
