/*
 * A dialog holding one EditText with back and done buttons. onCreate inflates the layout, records
 * the latest Editable through a TextWatcher and schedules a keyboard toggle. getText returns the
 * recorded Editable. setOnClickListener and setText use views looked up in onCreate, so the dialog
 * must already be created, for example by show, when they are called.
 */
package nobo.svideop.animtext;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 编辑框的Dialog
 */
public class EditTextDialog extends Dialog {
    // 编辑框
    private EditText editText;
    /**
     * This stays null until the first text change. setText also fills it, because setText notifies
     * the watcher.
     */
    private Editable editable;

    private View backButton, doneButton;

    public EditTextDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public EditTextDialog(Context context) {
        super(context);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard() {
        // The Timer runs the task on its own background thread after 300 ms, and cancelling it
        // inside the task lets that thread end after one run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard, so the result depends on whether the
                // keyboard is showing at that moment.
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    public CharSequence getText() {
        return editable != null ? editable : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);
        editText = findViewById(R.id.edit_text);
        backButton = findViewById(R.id.btn_back);
        doneButton = findViewById(R.id.btn_done);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editable = s;
            }
        });
        hideKeyBoard();
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        // Both buttons share one listener; the caller tells them apart by the clicked View.
        backButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
        if (editText.getText() != null) {
            // Moves the cursor after the last character.
            editText.setSelection(editText.getText().length());
        }
    }

}
