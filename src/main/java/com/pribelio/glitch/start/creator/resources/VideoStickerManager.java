/*
 * Lists the stickers of one StickerTypeEnum from assets while it is being constructed. The
 * constructor maps the type to an asset folder. It then calls loadImageSticker, which makes one
 * image sticker per file in stickers/<folder>, or loadGifSticker, which pairs files from the icon
 * and gif subfolders. Animated files become WebpStickerRes or GifStickerRes depending on their
 * path, and static ones become ImgStickerRes. Each gets a display width of one sixth of the screen
 * width, or one third for a few types. Types with no branch leave the list empty, and results are
 * exposed only by position.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;

import com.pribelio.glitch.start.creator.type.StickerTypeEnum;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImgStickerRes;
import mobi.alriro.ffplayerlib.resource.VideoStickerRes;
import mobi.alriro.ffplayerlib.resource.WebpStickerRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;
import nobo.svideop.lib.sysutillib.DisplayUtil;

public class VideoStickerManager implements WBManager {

    /**
     * Used by the loaders for asset listing and screen width; the loaders run only from the
     * constructor.
     */
    private Context context;
    /**
     * Filled only during construction, in the order the asset listing returns the files.
     */
    private List<VideoStickerRes> stickerResList;
    private StickerTypeEnum type;

    public VideoStickerManager(Context context, StickerTypeEnum type) {
        this.context = context;
        stickerResList = new ArrayList<>();
        // Stored before loading so getType reports the requested type even when nothing loads.
        this.type =type;

        // Each branch returns right after one load, so at most one folder is read. For example,
        // FONT reads stickers/gif_font/icon and stickers/gif_font/gif and creates items named
        // font_0, font_1, and so on, in group "gif_font".
        if (type == StickerTypeEnum.SYMBOL){
            loadGifSticker("symbol", "gif_symbol");
            return ;
        } else if (type == StickerTypeEnum.FONT){
            loadGifSticker("font", "gif_font");
            return ;
        } else if (type == StickerTypeEnum.EMOJI){
            loadImageSticker("emoji");
            return ;
        } else if (type == StickerTypeEnum.SUMMER){
            loadImageSticker("summer");
            return ;
        } else if (type == StickerTypeEnum.CARTOON_ARROW){
            loadImageSticker("cartoon_arrow");
            return ;
        } else if (type == StickerTypeEnum.HAND_PAINTED_STICKERS){
            loadImageSticker("hand_painted_stickers");
            return ;
        } else if (type == StickerTypeEnum.LINEAR_ARROW){
            loadImageSticker("linear_arrow");
            return ;
        } else if (type == StickerTypeEnum.CARTOON){
            loadImageSticker("cartoon");
            return ;
        } else if (type == StickerTypeEnum.BEACH){
            loadImageSticker("beach");
            return ;
        } else if (type == StickerTypeEnum.CMOJI_GIF){
            loadGifSticker("cmoji_gif", "gif_cmoji");
            return ;
        } else if (type == StickerTypeEnum.EMOJI_GIF){
            loadGifSticker("emoji_gif", "gif_emoji");
            return ;
        } else if (type == StickerTypeEnum.GMOJI_GIF){
            loadGifSticker("gmoji_gif", "gif_gmoji");
            return ;
        } else if (type == StickerTypeEnum.LIGHT_GIF){
            // A third of the screen width instead of the default sixth: on a 1080-pixel-wide
            // screen, round(360.0) gives 360 instead of 180.
            loadGifSticker("light_gif", "gif_light", Math.round(DisplayUtil.getScreenWidth(context)/3f));
            return ;
        } else if (type == StickerTypeEnum.THUG_LIFE_GIF){
            loadGifSticker("thug_life_gif", "gif_thug_life", Math.round(DisplayUtil.getScreenWidth(context)/3f));
            return ;
        }  else if (type == StickerTypeEnum.FIRE){
            loadImageSticker("fire", Math.round(DisplayUtil.getScreenWidth(context)/3f));
            return ;
        } else if (type == StickerTypeEnum.LOVEDAY_GIF){
            loadGifSticker("loveday_gif", "gif_loveday");
            return ;
        } else if (type == StickerTypeEnum.LOVEDDY_1){
            loadImageSticker("loveday_1");
            return ;
        } else if (type == StickerTypeEnum.PMOJI){
            loadImageSticker("pmoji");
            return ;
        } else if (type == StickerTypeEnum.QMOJI_GIF){
            loadGifSticker("qmoji_gif", "gif_qmoji");
            return ;
        } else if (type == StickerTypeEnum.RAINBOW){
            loadImageSticker("rainbow");
            return ;
        } else if (type == StickerTypeEnum.SOCIAL_ICON){
            loadImageSticker("social_icon");
            return ;
        } else if (type == StickerTypeEnum.TRAVEL){
            loadImageSticker("travel");
            return ;
        } else if (type == StickerTypeEnum.NY_1){
            loadImageSticker("ny_1");
            return ;
        } else if (type == StickerTypeEnum.NY_2){
            loadImageSticker("ny_2");
            return ;
        } else if (type == StickerTypeEnum.NY_3){
            loadImageSticker("ny_3");
            return ;
        } else if (type == StickerTypeEnum.PIGYEAR_1){
            loadImageSticker("bigyear_1");
            return ;
        } else if (type == StickerTypeEnum.PIGYEAR_2){
            loadImageSticker("bigyear_2");
            return ;
        } else if (type == StickerTypeEnum.VALENTINE_1){
            loadImageSticker("valentine_1");
            return ;
        } else if (type == StickerTypeEnum.VALENTINE_2){
            loadImageSticker("valentine_2");
            return ;
        }  else if (type == StickerTypeEnum.SPRING){
            loadImageSticker("spring");
            return ;
        }  else if (type == StickerTypeEnum.HALLOWEEN_1){
            loadImageSticker("halloween_1");
            return ;
        }  else if (type == StickerTypeEnum.HALLOWEEN_2){
            loadImageSticker("halloween_2");
            return ;
        }  else if (type == StickerTypeEnum.HALLOWEEN_3){
            loadImageSticker("halloween_3");
            return ;
        }  else if (type == StickerTypeEnum.WHITE){
            // WHITE is loaded as animated stickers from gif_white, so its group name becomes
            // "gif_white_gif".
            loadGifSticker("white_gif", "gif_white");
            return ;
        }


    }

    private void loadGifSticker(String dirName, String fileName){
        // The default width is the screen width divided by 6 and rounded. For example, 1080 gives
        // 180 and 1000 gives round(166.67), which is 167.
        loadGifSticker(dirName, fileName, Math.round(DisplayUtil.getScreenWidth(context)/6f));
    }

    private void loadGifSticker(String dirName, String fileName, int width){
        try {
            // Icons and animations are paired by position: the i-th icon entry goes with the i-th
            // gif entry. Because the loop runs over gifFiles, the icon folder needs at least as
            // many entries as the gif folder, or indexing iconFiles throws.
            String[] iconFiles = context.getAssets().list("stickers/" + fileName + "/icon");  //开始加载assets资源
            String[] gifFiles = context.getAssets().list("stickers/" + fileName + "/gif");  //开始加载assets资源
            // ei advances together with i, so names run dirName_0, dirName_1, and so on.
            int ei = 0;
            for (int i = 0; i < gifFiles.length; i++) {
                String iconFile = iconFiles[i];
                String gifFile = gifFiles[i];
                stickerResList.add(initResItem(context, "gif_" + dirName, dirName + "_" + ei, "stickers/" + fileName + "/icon/"+iconFile, "stickers/" + fileName + "/gif/"+gifFile, width));
                ei++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadImageSticker(String fileName){
        loadImageSticker(fileName, Math.round(DisplayUtil.getScreenWidth(context)/6f));
    }

    private void loadImageSticker(String fileName, int showWidth){
        try {
            // Each entry becomes one sticker. For example, file 01.png in the emoji folder gives
            // the name emoji_01.png, the path stickers/emoji/01.png and the group "emoji".
            String[] files = context.getAssets().list("stickers/" + fileName);  //开始加载assets资源
            for (String file : files) {
                stickerResList.add(initResItem(context, fileName, fileName + "_" + file, "stickers/" + fileName + "/" + file, showWidth));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param name  名称
     * @param iconFileName 位图的路径
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String iconFileName, int showWidth) {
        // For image stickers, the listed file is set as the image itself through setImageFileName,
        // and no separate icon is set.
        ImgStickerRes stickerImgRes = new ImgStickerRes();
        stickerImgRes.setContext(context);
        stickerImgRes.setName(name);
        stickerImgRes.setImageType(WBRes.LocationType.ASSERT);
        stickerImgRes.setImageFileName(iconFileName);
        stickerImgRes.setGroupName(groupName);
        stickerImgRes.setShowWidth(showWidth);
        return stickerImgRes;
    }

    /**
     * @param name  名称
     * @param iconFileName 小位图的路径
     * @param filePath  文件的路径
     */
    private VideoStickerRes initResItem(Context context, String groupName, String name, String iconFileName, String filePath, int showWidth) {
        VideoStickerRes videoStickerRes;
        // The class is chosen by looking for "webp" anywhere in the full path, not only in the
        // extension. For example, stickers/gif_font/gif/a.webp gives WebpStickerRes and .../a.gif
        // gives GifStickerRes.
        if(filePath.contains("webp")){
            WebpStickerRes webpStickerRes = new WebpStickerRes();
            webpStickerRes.setContext(context);
            webpStickerRes.setName(name);
            webpStickerRes.setGroupName(groupName);
            webpStickerRes.setWebpPath(filePath);
            videoStickerRes = webpStickerRes;
        }else {
            GifStickerRes gifStickerRes = new GifStickerRes();
            gifStickerRes.setContext(context);
            gifStickerRes.setName(name);
            gifStickerRes.setGroupName(groupName);
            gifStickerRes.setGifPath(filePath);
            videoStickerRes = gifStickerRes;
        }
        // Applied after either branch: the icon is the small image from the icon subfolder, and
        // the width comes from the loader.
        videoStickerRes.setIconType(WBRes.LocationType.ASSERT);
        videoStickerRes.setIconFileName(iconFileName);
        videoStickerRes.setShowWidth(showWidth);
        return videoStickerRes;
    }

    @Override
    public int getCount() {
        return stickerResList.size();
    }

    @Override
    public WBRes getRes(int i) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        return stickerResList.get(i);
    }

    @Override
    public WBRes getRes(String str) {
        return null;
    }

    @Override
    public boolean isRes(String str) {
        return false;
    }

    /**
     * Returns the type given to the constructor, including types that matched no branch and so
     * have an empty list.
     */
    public StickerTypeEnum getType() {
        return type;
    }
}
