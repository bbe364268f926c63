package nobo.svideop.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nobo.svideop.lib.instatextview.edit.EditTextView;
import nobo.svideop.lib.instatextview.text.TextDrawer;

/**
 * Text layer of a photo: a ShowTextStickerView with the text and label stickers, and the
 * EditTextView that opens over it to type or restyle one. It also keeps the font list that every
 * text editor of the app offers.
 */
public class InstaTextView extends FrameLayout {

    public interface FlurryAgentListener {
        void logEvent(String event, Map<String, String> parameters);
    }

    public static FlurryAgentListener flurryAgentListener;

    private static List<Typeface> tfList = new ArrayList<>();
    private static boolean editButtonClickEffect = true;
    private static int editSelectRectVisibility = View.VISIBLE;

    private ShowTextStickerView showTextStickerView;
    private EditTextView editTextView;
    private boolean isEditLabel;
    private boolean isReEdit;

    public InstaTextView(Context context) {
        super(context);
        iniView();
    }

    public InstaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        showTextStickerView = new ShowTextStickerView(getContext());
        showTextStickerView.setInstaTextView(this);
        addView(showTextStickerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public static boolean isEditButtonClickEffect() {
        return editButtonClickEffect;
    }

    public static int getEditSelectRectVisibility() {
        return editSelectRectVisibility;
    }

    /**
     * Opens the editor on a text drawer; finishing it adds a text sticker, or updates the one
     * that was double-clicked.
     */
    public void editText(TextDrawer textDrawer) {
        isEditLabel = false;
        openEditor(textDrawer);
    }

    public void editLabel(TextDrawer textDrawer) {
        isEditLabel = true;
        openEditor(textDrawer);
    }

    private void openEditor(TextDrawer textDrawer) {
        if (editTextView == null) {
            editTextView = new EditTextView(getContext());
            editTextView.setInstaTextView(this);
            addView(editTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        editTextView.setVisibility(View.VISIBLE);
        editTextView.editText(textDrawer);
    }

    /**
     * The double-clicked sticker is the one being edited, so finishing changes it in place.
     */
    public void callDoubleClick() {
        isReEdit = true;
    }

    public void finishEditText(TextDrawer textDrawer) {
        if (isReEdit) {
            showTextStickerView.changeTextView();
        } else if (isEditLabel) {
            showTextStickerView.addLabelView(textDrawer);
        } else {
            showTextStickerView.addTextView(textDrawer);
        }
    }

    /**
     * Closes the editor; the stickers show again.
     */
    public void callFinishEditText() {
        if (editTextView != null) {
            editTextView.setVisibility(View.INVISIBLE);
        }
        isReEdit = false;
    }

    public void cancelEdit() {
        showTextStickerView.setSurfaceVisibility(View.VISIBLE);
    }
}
