/*
 * Builds a fixed, process-wide list of four bundled music entries and serves it through the
 * WBManager index interface. The first caller of getInstance supplies the Context that is stored
 * in every entry, and later calls return the same instance and ignore their argument. The order
 * never changes: a "None" entry, a "More" entry, then two asset tracks whose local target paths
 * sit under MusicSysConfig.dir.
 */
package com.obmedex.proads.onlinemusic.resources;

import android.content.Context;

import com.obmedex.proads.onlinemusic.utils.MusicSysConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class MusicManager implements WBManager {

    private static MusicManager manager;
    private Context context;
    private List<MusicRes> resList;

    private MusicManager(Context context) {
        this.context=context;
        resList=new ArrayList<>();
        // The two leading entries have empty asset and native paths and a total time of zero, so
        // indexes 0 and 1 are placeholders rather than playable tracks.
        resList.add(initItem("None","","","music/icons/img_music_icon_none.png",0));
        resList.add(initItem("More", "", "", "music/icons/img_music_more.png", 0));

        // Durations are in milliseconds, e.g. 37*1000 = 37000 for a 37-second track.
        resList.add(initItem("Don't fret", "music/casey_dont_you_fret.mp3",MusicSysConfig.dir+"casey_dont_you_fret.mp3", "music/icons/img_casey_dont_you_fret.png", 37*1000));
        resList.add(initItem("Corporate", "music/corporate_mellow_groove.mp3", MusicSysConfig.dir+"corporate_mellow_groove.mp3","music/icons/img_corporate_mellow_groove.png", 26*1000));
    }


    public List<MusicRes> getResList() {
        return resList;
    }
    /**
     * Every item shares the manager's Context and has its icon looked up in the assets folder
     * (LocationType.ASSERT).
     */
    private MusicRes initItem(String name, String music_assest ,String nativePath,String iconFile,int time){
        MusicRes item=new MusicRes();
        item.setContext(context);
        item.setMusicName(name);
        item.setMusicAssetsPath(music_assest);
        item.setMusicNativePath(nativePath);
        item.setMusicTotalTime(time);
        item.setIconFileName(iconFile);
        item.setIconType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * Lazily creates the instance on the first call, and the Context passed then is kept for the
     * life of the process.
     */
    public static MusicManager getInstance(Context context) {
        if (manager == null) {
            manager = new MusicManager(context);
        }
        return manager;
    }

    @Override
    public boolean isRes(String s) {
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int i) {
        return resList.get(i);
    }

    @Override
    public WBRes getRes(String s) {
        return null;
    }
}
