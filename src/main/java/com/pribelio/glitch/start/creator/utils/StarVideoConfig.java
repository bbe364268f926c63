/*
 * Holds shared string keys and integer codes as constants, plus a few non-final static fields that
 * act as process-wide mutable state read and written from elsewhere.
 */
package com.pribelio.glitch.start.creator.utils;

public class StarVideoConfig {
    public final static int RESULT_OK = 100;
    /**
     * Not final, so unlike the other keys this value can be reassigned at run time.
     */
    public static String CUTTING_VOIDE_URL_KEY="CUTTING_VOIDE_URL_KEY";

    /**
     * Static and mutable; it reads 0 until something assigns it.
     */
    public static int BACKGROUND_SELECT;
    //裁剪图片key
    public final static String CUTTING_PHOTO_KEY="cutting_photo_key";
    public final static String CUTTING_VIDEO_KEY="cutting_video_key";
    /**
     * Static and mutable; it reads 0.0 until something assigns it.
     */
    public static float savePxTimeScale;
    public final static String HELP_RED_DOT="HELP_RED_DOT";
    public final static String HELP_RED_DOT_KEY="HELP_RED_DOT_KEY";
    public final static String PRE_SELECTION_VIDEO_SIZE="PRE_SELECTION_VIDEO_SIZE";
    public final static String SETTING_RED_DOT="SETTING_RED_DOT";
    public final static String SETTING_RED_DOT_KEY="SETTING_RED_DOT_KEY";
    public final static String PRE_SELECTION_VIDEO_ORIGINAL_SIZE="PRE_SELECTION_VIDEO_ORIGINAL_SIZE";
    public final static String PRE_SELECTION_VIDEO_ORIGINAL_SIZE_VALUE="PRE_SELECTION_VIDEO_ORIGINAL_SIZE_VALUE";
    //添加Video
    public final static String ADD_VIDE_KEY="ADD_VIDEO_KEY";
    public final static String ADD_VIDE_VALUE="add video";
    //请求视频裁剪code
    public final static int REQUEST_CODE_CUTTING_VIDEO=6;
    public final static String SELECT_INDEX_KEY="selectPos";
}
