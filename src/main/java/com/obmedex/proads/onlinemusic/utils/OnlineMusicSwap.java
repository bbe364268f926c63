package com.obmedex.proads.onlinemusic.utils;

import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * Hands a just-downloaded track from the online pages to the downloaded list
 * (OnlineMusicManager.addListdata takes its first entry).
 */
public class OnlineMusicSwap {
    public static List<MusicRes> resList;
}
