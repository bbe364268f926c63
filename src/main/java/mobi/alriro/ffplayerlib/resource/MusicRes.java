/*
 * Serializable record for one music track: its name, author, local, asset and remote locations,
 * total length, and the trimmed window given by startTime and endTime, plus download status and an
 * on-screen width. getMusicTime derives the played length from that window, getIconBitmap loads
 * the icon from resources or assets depending on iconType, and clone copies the track and trim
 * fields into a new instance.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;

import lib.image.bitmap.util.ImageViewRecycler;

import java.io.Serializable;

import mobi.alriro.ffplayerlib.player.AppContextHolder;

import nobo.svideop.lib.resource.WBRes;

public class MusicRes extends WBRes implements Serializable {

    private long musicTotalTime;//音乐总时间
    /**
     * startTime and endTime bound the portion that is played; getMusicTime subtracts one from the
     * other.
     */
    private long startTime;//音乐开始时间
    private long endTime;// 音乐结束时间
    private String musicName;//音乐名字
    private String musicAuthor;//音乐作者
    private String musicNativePath;//音乐地址
    private float musicWidth;//当前音乐显示宽度
    /**
     * Download state is only stored here; nothing in this class changes it on its own.
     */
    private int downloadProgress;
    private boolean isFinsh=false;
    private boolean isDownloadIng;
    private String musicId;
    private String urLPath;
    private String musicAssetsPath;
    private String ImgURL;
   private float  mValidWidthScale;
    public String getImgURL() {
        return ImgURL;
    }

    public void setImgURL(String imgURL) {
        ImgURL = imgURL;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getUrLPath() {
        return urLPath;
    }

    public void setUrLPath(String urLPath) {
        this.urLPath = urLPath;
    }


    public MusicRes() {
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public boolean isFinsh() {
        return isFinsh;
    }

    public void setFinsh(boolean finsh) {
        isFinsh = finsh;
    }

    public boolean isDownloadIng() {
        return isDownloadIng;
    }

    public void setDownloadIng(boolean downloadIng) {
        isDownloadIng = downloadIng;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;

    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    //播放的长度
    public long getMusicTime() {
        // For a window of 2000 to 9000 the result is 7000; an endTime before startTime yields a
        // negative length.
        return endTime - startTime;
    }


    @Override
    public Bitmap getIconBitmap() {
        // Returns null when neither an icon file name nor an icon id is set, or when iconType is
        // neither RES nor ASSERT.
        if (iconFileName != null || iconID != -1) {
            // RES decodes by resource id; ASSERT loads by file name, using the overload with an
            // extra argument 2 when AppContextHolder.reduceBitmapSize is set.
            if (iconType == LocationType.RES) {
                return ImageViewRecycler.decodeResource(getResources(), iconID);
            } else if (iconType == LocationType.ASSERT) {
                if (AppContextHolder.reduceBitmapSize) {
                    return ImageViewRecycler.loadBitmap(getResources(), iconFileName, 2);
                }
                return ImageViewRecycler.loadBitmap(getResources(), iconFileName);

            }
        }
        return null;
    }

    public void setmValidWidthScale(float mValidWidthScale) {
        this.mValidWidthScale = mValidWidthScale;
    }

    public float getmValidWidthScale() {
        return mValidWidthScale;
    }

    @Override
    public MusicRes clone(){
        // Builds a fresh instance through setters rather than super.clone: only name, author,
        // total time, native path, trim window and asset path are copied, while id, URLs, image
        // URL, download state, width and mValidWidthScale keep their defaults.
        MusicRes musicRes=new MusicRes();
        musicRes.setMusicName(musicName);
        musicRes.setMusicAuthor(musicAuthor);

        musicRes.setMusicTotalTime(musicTotalTime);
        musicRes.setMusicNativePath(musicNativePath);
        musicRes.setStartTime(startTime);
        musicRes.setEndTime(endTime);
        musicRes.setMusicAssetsPath(musicAssetsPath);

        return musicRes;
    }
}
