/*
 * Offers the shadow choices as one list in three groups. Positions 0 to 13 are BLUR entries, each
 * pairing an asset icon with its colour. Position 14 is a NONE entry, and positions 15 to 35 hold
 * the 21 palette colours as COLOR entries in array order. Because NONE sits after the BLUR group,
 * index arithmetic here differs from the border and text colour lists, where the palette starts at
 * position 1 and position 0 respectively.
 */
package nobo.svideop.animtext.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class ShadowColorManager implements WBManager {
    private List<TextColorRes> resList = new ArrayList<TextColorRes>();
    /**
     * Unlike the other colour lists, this palette has 21 colours rather than 27, and its colour at
     * array index i sits at list position i + 15.
     */
    int[] colors;
    public ShadowColorManager(Context context){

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

                Color.parseColor("#1F9DFF"),
                Color.parseColor("#20EAFF"),
                Color.parseColor("#BFF35B"),
                Color.parseColor("#8AE64C"),
                Color.parseColor("#20B872"),

                Color.parseColor("#DEDEDE"),
                Color.parseColor("#101010"),
                Color.parseColor("#20B872")

        };

        // Each BLUR entry keeps both an icon file and a colour, so a picker can draw the icon
        // while the colour is applied.
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_01.png",Color.parseColor("#1A1A1A"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_02.png",Color.parseColor("#FFFFFF"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_03.png",Color.parseColor("#FF07B8"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_04.png",Color.parseColor("#9000AE"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_05.png",Color.parseColor("#FFF800"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_06.png",Color.parseColor("#EAD638"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_07.png",Color.parseColor("#2DF297"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_08.png",Color.parseColor("#149900"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_09.png",Color.parseColor("#EE2714"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_10.png",Color.parseColor("#FF0000"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_11.png",Color.parseColor("#20EAFF"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_12.png",Color.parseColor("#00FFD3"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_13.png",Color.parseColor("#6520E6"), TextColorRes.ColorType.BLUR));
        resList.add(iniTextRes(context,"animtext/shadow_color/img_text_light_14.png",Color.parseColor("#5A06F6"), TextColorRes.ColorType.BLUR));

        // Colour -1 is only carried along; the NONE type is what tells this entry apart from white
        // COLOR entries.
        resList.add(iniTextRes(context,null,-1, TextColorRes.ColorType.NONE));
        for(int i = 0;i<colors.length;i++){
            resList.add(iniTextRes(context,null,colors[i], TextColorRes.ColorType.COLOR));
        }
    }

    /**
     * The icon type is set to assets for every entry, including the NONE and COLOR entries whose
     * file name is null.
     */
    private TextColorRes iniTextRes(Context context,String fileName,int color,TextColorRes.ColorType type){
        TextColorRes textColorRes = new TextColorRes();
        textColorRes.setContext(context);
        textColorRes.setColorType(type);
        textColorRes.setColor(color);
        textColorRes.setIconType(WBRes.LocationType.ASSERT);
        textColorRes.setIconFileName(fileName);
        return textColorRes;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    /**
     * For example, position 0 is the BLUR entry with #1A1A1A, position 14 is NONE and position 15
     * is #FFFFFF; 36 or more throws IndexOutOfBoundsException.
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
