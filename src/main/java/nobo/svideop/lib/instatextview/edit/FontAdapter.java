/*
 * Builds one row per typeface from InstaTextView's static list, each showing the app name in that
 * face, and tracks which row is selected. A tap on a row sets that typeface on the TextFixedView's
 * drawer, redraws the view and moves the selection, which recolours the rows through
 * notifyDataSetChanged. setEditText must be called first for taps to reach the text.
 */
package nobo.svideop.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nobo.svideop.lib.instatextview.textview.AppNames;
import nobo.svideop.lib.instatextview.textview.InstaTextView;

/**
 * Font list of the text editor: the app name in each typeface of InstaTextView's list. A tap
 * gives the edited text that typeface.
 */
public class FontAdapter extends BaseAdapter {
    private Context context;
    private TextFixedView editText;
    private String appName;
    /**
     * Index of the highlighted row; it is 0 until set, so the first typeface starts highlighted.
     */
    private int selection;

    public FontAdapter(Context context) {
        this.context = context;
        appName = AppNames.getAppName(context.getPackageName());
    }

    public void setEditText(TextFixedView editText) {
        this.editText = editText;
    }

    public void setSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Read from the static list on each call, so the count follows that list.
        return InstaTextView.getTfList().size();
    }

    @Override
    public Typeface getItem(int position) {
        return InstaTextView.getTfList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Style and the 60 dp row height are set once per new view; recycled views keep them.
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(22);
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    Math.round(context.getResources().getDisplayMetrics().density * 60)));
        }
        textView.setText(appName);
        textView.setTypeface(getItem(position));
        textView.setTextColor(position == selection ? Color.parseColor("#FFC831") : Color.WHITE);
        // Set on every bind, so a recycled view picks up its new position.
        textView.setOnClickListener(v -> {
            if (editText != null && editText.getTextDrawer() != null) {
                editText.getTextDrawer().setTypeface(getItem(position));
                editText.invalidate();
            }
            setSelection(position);
        });
        return textView;
    }
}
