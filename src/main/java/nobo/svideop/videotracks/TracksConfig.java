/*
 * Holds process-wide settings for the track widgets: the context, typefaces, resource manager,
 * screen size class and row and item heights. init must run before any widget is constructed,
 * because their field initialisers read context from here.
 */
package nobo.svideop.videotracks;

import android.content.Context;
import android.graphics.Typeface;

import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class TracksConfig {

    public static Context context;
    static private int rowHeight;
    static private int itemHeight;
    static public Typeface textTypeface;
    static public Typeface titleTypeface;

    static public boolean isSmallScreen = false;
    static public boolean isMediumScreen = false;
    static public boolean isLargeScreen = false;

    static public WBManager resourceManager;

    static public int getItemHeight() {
        return itemHeight;
    }

    static public int getRowHeight() {
        return rowHeight;
    }

    static public void setSizes(int rowHeight, int itemHeight) {
        TracksConfig.rowHeight = rowHeight;
        TracksConfig.itemHeight = itemHeight;
    }

    static public void init(Context context, Typeface textTypeface, Typeface titleTypeface, WBManager manager) {
        TracksConfig.context = context;
        TracksConfig.textTypeface = textTypeface;
        TracksConfig.titleTypeface = titleTypeface;
        TracksConfig.resourceManager = manager;
        // Classifies by pixel width: 640 or less is small, up to 720 is medium, and anything
        // wider, such as 1080, is large. The flags are only ever set to true here.
        int width = DisplayUtil.getScreenWidth(context);
        if(width <= 640){
            isSmallScreen = true;
        }else if(width <= 720){
            isMediumScreen = true;
        }else{
            isLargeScreen = true;
        }
        // These heights replace any values set earlier through setSizes.
        rowHeight = DisplayUtil.dip2px(TracksConfig.context, 63.0F);
        itemHeight = DisplayUtil.dip2px(TracksConfig.context, 53.0F);
    }
}
