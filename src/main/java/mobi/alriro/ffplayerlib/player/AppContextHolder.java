package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * Application-wide values that the library reads. The application sets context, appContext and
 * instance to its application context at start.
 */
public class AppContextHolder {

    public static Context context;
    public static Context appContext;
    public static Context instance;

    public static String appName;
    public static String prefsName;
    public static String rootPath;

    /** Folder under external storage where the exports are written and listed. */
    public static String rootDirName = "Star Video";
    public static String folderName = "Star Video";
    /** A folder chosen by the user to list the exports from; none by default. */
    public static String customPath;
    /** Set when the exports are to go to a relative folder; none by default. */
    public static String storagePath;

    public static boolean isPad;
    public static boolean useDoubleWidth;
    public static boolean reduceBitmapSize;
}
