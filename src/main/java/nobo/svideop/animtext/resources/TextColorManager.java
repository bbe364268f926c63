/*
 * Offers the text colour choices as a list of 27 COLOR entries, one per palette value in array
 * order. There is no NONE entry, so list position i gives colors[i] directly. The entries get no
 * context or icon, and lookup by name is not supported.
 */
package nobo.svideop.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class TextColorManager implements WBManager {
    private List<TextColorRes> resList = new ArrayList<TextColorRes>();
    int[] colors;

    public TextColorManager(Context context){
        colors = new int[]{
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FFA200"),
                Color.parseColor("#FF6600"),
                Color.parseColor("#FF4200"),
                Color.parseColor("#EE2714"),

                Color.parseColor("#6520E6"),
                Color.parseColor("#9A46F9"),
                Color.parseColor("#D35DFF"),
                Color.parseColor("#C62BFF"),
                Color.parseColor("#F56ADF"),
                Color.parseColor("#FF85DC"),
                Color.parseColor("#EE066D"),
                Color.parseColor("#C61362"),

                Color.parseColor("#0E32E5"),
                Color.parseColor("#1F9DFF"),
                Color.parseColor("#00C6FF"),
                Color.parseColor("#20EAFF"),
                Color.parseColor("#01FFED"),
                Color.parseColor("#01FFB4"),
                Color.parseColor("#1DEAAD"),

                Color.parseColor("#BFF35B"),
                Color.parseColor("#8AE64C"),
                Color.parseColor("#3CD559"),
                Color.parseColor("#20B872"),

                Color.parseColor("#F3F3F3"),
                Color.parseColor("#DEDEDE"),
                Color.parseColor("#101010")
        };

        // With no leading NONE entry the offset is zero, unlike BorderColorManager, where the same
        // palette starts at position 1.
        for(int i = 0;i<colors.length;i++){
            // The entries are built inline rather than through a helper, so only the colour and
            // type are set; the context passed to the constructor is not stored.
            TextColorRes textColorRes = new TextColorRes();
            textColorRes.setColor(colors[i]);
            textColorRes.setColorType(TextColorRes.ColorType.COLOR);
            resList.add(textColorRes);
        }
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * For example, position 0 is #FFFFFF and position 26 is #101010; position 27 or more makes the
     * ArrayList throw IndexOutOfBoundsException.
     */
    @Override
    public WBRes getRes(int position) {
        return resList.get(position);
    }

    /**
     * Name lookups are not supported: this returns false and getRes(String) returns null for every
     * name.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    @Override
    public WBRes getRes(String name) {
        return null;
    }
}
