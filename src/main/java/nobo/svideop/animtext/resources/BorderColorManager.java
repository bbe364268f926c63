/*
 * Offers the border colour choices as a list. Entry 0 has type NONE, and entries 1 to 27 each hold
 * one palette colour of type COLOR, in array order. No entry has an icon, and lookup by name is
 * not supported.
 */
package nobo.svideop.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class BorderColorManager implements WBManager {
    private List<TextColorRes> resList = new ArrayList<TextColorRes>();
    /**
     * This holds 27 colours, and the list index of each colour is its array index plus one because
     * of the leading NONE entry.
     */
    int[] colors;
    public BorderColorManager(Context context){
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

        // The NONE entry carries -1, which as an ARGB int has the same bits as opaque white, so it
        // is the type and not the colour that marks this entry.
        resList.add(iniTextRes(context,null,-1, TextColorRes.ColorType.NONE));
        for(int i = 0;i<colors.length;i++){
            resList.add(iniTextRes(context,null,colors[i], TextColorRes.ColorType.COLOR));
        }
    }

    /**
     * Every call here passes a null file name and no icon type is set, so these entries carry only
     * a type and a colour.
     */
    private TextColorRes iniTextRes(Context context,String fileName,int color,TextColorRes.ColorType type){
        TextColorRes textColorRes = new TextColorRes();
        textColorRes.setContext(context);
        textColorRes.setColorType(type);
        textColorRes.setColor(color);
        textColorRes.setIconFileName(fileName);
        return textColorRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * For example, position 0 is the NONE entry, position 1 is #FFFFFF and position 27 is #101010.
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
