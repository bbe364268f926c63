/*
 * Runs once at process start and fills shared static state that the rest of the app reads: the
 * application context, five Typefaces, screen-width tier flags and a mobile-data flag. It also
 * pushes the context, fonts and locale flags into static fields of the player, music, giphy and
 * tracks libraries. Inside onCreate the order matters: the context must be set before any
 * IdController lookup, and the fonts must be loaded before they are handed to Typeface.SERIF and
 * to the libraries. Alongside this it offers static network checks and an in-place list
 * deduplication helper.
 */
package com.pribelio.glitch.start.creator.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.obmedex.proads.giphy.utils.GiphySysConfig;
import com.obmedex.proads.giphy.utils.GiphyUrlKey;
import com.obmedex.proads.giphy.utils.UITextFont;
import com.obmedex.proads.onlinemusic.utils.AppMusicContext;
import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;
import com.obmedex.proads.onlinemusic.utils.Network;
import com.pribelio.glitch.start.creator.activity.SysConfig;
import com.pribelio.glitch.start.creator.resources.EffectItemMananger;

import ads.sdk.config.init.AdSdkInitializer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import androidx.multidex.MultiDexApplication;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.instatextview.resource.manager.FontManager;
import nobo.svideop.lib.instatextview.textview.InstaTextView;
import nobo.svideop.lib.sysutillib.DisplayUtil;
import nobo.svideop.lib.sysutillib.PreferencesUtil;
import nobo.svideop.videotracks.TracksConfig;

import org.xutils.x;

/**
 * 视频的application
 * 
 */
public class VideoApplication extends MultiDexApplication {

    // 字体实例化及保存
    public static Typeface TextFont;     // 标准字体：Gotham_Medium.otf
    public static Typeface HomeFont;     // 主页二级目录字体：Futura.ttc
    public static Typeface ThemeFont;    // 主题:HelveticaNeue.otf
    public static Typeface DialogFont;  // dialog，tabbar:HelveticaNeueLTPro_Md.otf
    public static Typeface TimeFont;  // 适用于计时类型字体HelveticaNeue_center.ttf

    // 手机分辨率
    public static boolean isLowPhone = false;   // 手机像素 0~640
    public static boolean isMediumPhone = false; // 手机像素 640~720
    public static boolean isHighPhone = false; // 手机像素 720~

    // 通用上下文
    public static Context context;

    /**
     * 启动程序初始化内容
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // This value is overwritten on the next line; the field ends up holding
        // getApplicationContext().
        context = this;
        // The chained assignment gives all four AppContextHolder fields and the static context one
        // and the same application context, and it has to come before the IdController lookup on
        // the next line.
        AppContextHolder.context = AppContextHolder.appContext = AppContextHolder.instance = context = getApplicationContext();
        AppContextHolder.appName = context.getString(IdController.getIntstring("app_name"));
        // 初始化 保存路径相关
        AppContextHolder.prefsName = PreferencesUtil.getString(context, "select_folder_save_prefs_name", "select_folder_save_key");
        AppContextHolder.rootPath = PreferencesUtil.getString(context, "select_folder_save_root_path", "select_folder_save_root_path_key");
        // 获取语言
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        x.Ext.init(this);
        // Matches Simplified Chinese locales only: zh_CN sets isChina, while zh_TW and zh_HK do
        // not. The flags are only ever set to true here and never reset.
        if (("zh".equals(language)) && (!"TW".equals(country)) && (!"HK".equals(country))) {
            SysConfig.isChina = true;
            MusicSysConfig.isChina = true;
        }

        // Arabic or Persian turns on the right-to-left flags in the app, music and giphy configs.
        if (language.equals("ar") || language.equals("fa")) {
            SysConfig.isArabic = true;
            MusicSysConfig.isArabic = true;
            GiphySysConfig.isArabic = true;
        }

        TextFont = Typeface.createFromAsset(getAssets(), "home/Gotham_Medium.otf");
        HomeFont = Typeface.createFromAsset(getAssets(), "home/Futura.ttc");
        ThemeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue.otf");
        DialogFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeueLTPro_Md.otf");
        TimeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue_center.ttf");

        try {
            // Reflection replaces the static Typeface.SERIF with ThemeFont, so anything that asks
            // for the serif family gets HelveticaNeue. If the field is missing, the error is only
            // printed and SERIF keeps its system value.
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, ThemeFont);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        //判断机型是低中高级机
        int phoneWidth = DisplayUtil.getScreenWidth(context);
        // Exactly one tier flag becomes true: a width of 640 gives low, 700 gives medium and 1080
        // gives high.
        if (phoneWidth <= 640) {
            isLowPhone = true;
        } else if (phoneWidth <= 720) {
            isMediumPhone = true;
        } else {
            isHighPhone = true;
        }

        // Collects the Typeface of every FontManager resource, in index order, so InstaTextView's
        // list indices match the manager's indices.
        List<Typeface> list = new LinkedList<>();
        FontManager fontManager = FontManager.getInstance();
        int size = fontManager.getCount();
        for (int i = 0; i < size; i++) {
            list.add(fontManager.getRes(i).getFontTypeface(getApplicationContext()));
        }
        InstaTextView.setTfList(list);

        // Stays false unless the active network is mobile; both checks read the same active
        // network, so Wi-Fi as the active network leaves it false.
        if (isMobileEnable(context)) {
            isMobileEnableFlow = true;
            if (isWiFiEnable(context)) isMobileEnableFlow = false;
        }


        // -------------------------------------------------------------- giphy相关
        GiphyUrlKey.key = "";
        UITextFont.UIFont = TextFont;

        // --------------------------------------------------------------- 初始化音乐
        AppMusicContext.context = context;
        MusicSysConfig.TextFont = TextFont;
        MusicSysConfig.isMymovie = true;
        // Music files go under a folder in the root of external storage.
        MusicSysConfig.dir = Environment.getExternalStorageDirectory().getPath() + "/StarVlog/.music/";
        Network.isMobileEnableFlow(context);

        // ---------------------------------------------------------------头条
        if (SysConfig.isChina) {
            try {
                Class<?> clazz = Class.forName("nobo.svideop.toutiaoad.config.TTAdManagerHolder");
                if (clazz != null) {
                    Object mInstance = clazz.getConstructor().newInstance();
                    if (mInstance instanceof AdSdkInitializer) {
                        AdSdkInitializer ttAd = (AdSdkInitializer) mInstance;
                        ttAd.init("YOUR_TOUTIAO_APP_ID", context);
                        ttAd.start(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MusicSysConfig.isStarVideo = true;
        MusicSysConfig.TimeFont = TimeFont;


        TracksConfig.init(context, ThemeFont, TimeFont, EffectItemMananger.getInstance(context));
        // The two sizes are converted from 53dp and 45dp to pixels for the current screen density.
        TracksConfig.setSizes(DisplayUtil.dpToPx(this, 53.0F), DisplayUtil.dpToPx(this, 45.0F));
    }


    /**
     * Measures the screen again on every call instead of caching the value, and it needs onCreate
     * to have set the context.
     */
    public static int PhoneWidth() {
        return DisplayUtil.getScreenWidth(context);
    }

    /**
     * Returns null until onCreate has run, and IdController depends on this.
     */
    public static Context getAppContext() {
        return context;
    }

    /**
     * Computed once in onCreate and not updated when connectivity changes later.
     */
    public static boolean isMobileEnableFlow;

    /**
     * Returns true only when an active network exists, is available and is of the mobile type; no
     * service or no network gives false.
     */
    public static boolean isMobileEnable(Context context) {
        boolean enable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                enable = true;
            }
        }
        return enable;
    }

    public static boolean isWiFiEnable(Context context) {
        boolean enable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                enable = true;
            }
        }
        return enable;
    }

    /**
     * Deduplicates through a HashSet using equals and hashCode, then refills the same list in
     * place, so element order is not kept. For example, [b, a, b] becomes some order of a and b,
     * an empty list stays empty, and the caller's list object is the one that is changed and
     * returned.
     */
    public static List removeDuplicate(List list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

}
