/*
 * Keeps one shared set of background choices for the editor: a fixed list of solid colour swatches
 * and a short list of styles made of a blur entry and gradients. Both lists are filled once in the
 * private constructor, and the order of insertion is the index that the count, lookup and indexOf
 * methods use. Each entry is built by one of the initAssetItem overloads, chosen by argument
 * types: one int gives a solid colour, two or three ints give a gradient, and two strings give the
 * blur entry. Code outside the class reaches it only through getInstance.
 */
package com.pribelio.glitch.start.creator.resources;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;

import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

/**
 * Supplies the background colour swatches through getColorCount/getColorRes, separately from the
 * WBManager methods (getCount/getRes), which read styleList instead. The colour and style bars
 * both read this one manager.
 */
public class BgImageManagerss implements WBManager {


    /**
     * Thirty-three solid colours, bg_1 to bg_33, in display order; getColorRes(3) is bg_4, the
     * black swatch.
     */
    private List<WBRes> colorList = new ArrayList<>();
    private Context context;
    private List<WBRes> styleList = new ArrayList<>();
    /**
     * The single shared instance, created on the first getInstance call and then held in this
     * static field.
     */
    private static BgImageManagerss bgImageManager;

    /**
     * The context passed here is stored and handed through setContext to every entry built below.
     */
    private BgImageManagerss(Context context) {
        this.context = context;

        // The overload with one int makes a COLOR entry. Each hex string goes through
        // Color.parseColor, so it must be a valid colour string or construction throws.
        colorList.add(initAssetItem("bg_1","",  Color.parseColor("#FFFFFF")));
        colorList.add(initAssetItem("bg_2","",  Color.parseColor("#CCCCCC")));
        colorList.add(initAssetItem("bg_3","",  Color.parseColor("#666666")));
        colorList.add(initAssetItem("bg_4","",  Color.parseColor("#000000")));

        colorList.add(initAssetItem("bg_5","",  Color.parseColor("#F5CEC4")));
        colorList.add(initAssetItem("bg_6","",  Color.parseColor("#E89D8F")));
        colorList.add(initAssetItem("bg_7","",  Color.parseColor("#D24F53")));
        colorList.add(initAssetItem("bg_8","",  Color.parseColor("#B02324")));


        colorList.add(initAssetItem("bg_9","",  Color.parseColor("#FFE985")));
        colorList.add(initAssetItem("bg_10","",  Color.parseColor("#FBD735")));
        colorList.add(initAssetItem("bg_11","",  Color.parseColor("#EFAF5E")));
        colorList.add(initAssetItem("bg_12","",  Color.parseColor("#ED793A")));
        colorList.add(initAssetItem("bg_13","",  Color.parseColor("#E83222")));

        colorList.add(initAssetItem("bg_14","",  Color.parseColor("#F9DFE3")));
        colorList.add(initAssetItem("bg_15","",  Color.parseColor("#F09BB4")));
        colorList.add(initAssetItem("bg_16","",  Color.parseColor("#EA5098")));
        colorList.add(initAssetItem("bg_17","",  Color.parseColor("#FB1362")));

        colorList.add(initAssetItem("bg_18","",  Color.parseColor("#D39ED3")));
        colorList.add(initAssetItem("bg_19","",  Color.parseColor("#B856AA")));
        colorList.add(initAssetItem("bg_20","",  Color.parseColor("#A70086")));
        colorList.add(initAssetItem("bg_21","",  Color.parseColor("#610384")));
        colorList.add(initAssetItem("bg_22","",  Color.parseColor("#1498FF")));
        colorList.add(initAssetItem("bg_23","",  Color.parseColor("#335AA6")));
        colorList.add(initAssetItem("bg_24","",  Color.parseColor("#3734EE")));
        colorList.add(initAssetItem("bg_25","",  Color.parseColor("#23027E")));
        colorList.add(initAssetItem("bg_26","",  Color.parseColor("#3CD8FF")));
        colorList.add(initAssetItem("bg_27","",  Color.parseColor("#00698B")));

        colorList.add(initAssetItem("bg_28","",  Color.parseColor("#0A326F")));
        colorList.add(initAssetItem("bg_29","",  Color.parseColor("#80CFB0")));
        colorList.add(initAssetItem("bg_30","",  Color.parseColor("#3D8B7E")));
        colorList.add(initAssetItem("bg_31","",  Color.parseColor("#0C6843")));
        colorList.add(initAssetItem("bg_32","",  Color.parseColor("#3CAF3F")));
        colorList.add(initAssetItem("bg_33","",  Color.parseColor("#4E8C00")));

        // The style list, read through getCount/getRes: the blurred video itself, then gradients,
        // whose icons are drawn from their colours.
        styleList.add(initAssetItem("blur", "bg/img_bg_blur.png"));
        // Two ints select the two-colour gradient overload; neon below passes three ints and also
        // gets a centre colour.
        styleList.add(initAssetItem("sunset", "", Color.parseColor("#FF5F6D"), Color.parseColor("#FFC371")));
        styleList.add(initAssetItem("ocean", "", Color.parseColor("#2193B0"), Color.parseColor("#6DD5ED")));
        styleList.add(initAssetItem("neon", "", Color.parseColor("#FC466B"), Color.parseColor("#8E54E9"), Color.parseColor("#3F5EFB")));
        styleList.add(initAssetItem("forest", "", Color.parseColor("#134E5E"), Color.parseColor("#71B280")));
    }

    /**
     * Only the first call's context is used; later calls return the same object and ignore their
     * argument.
     */
    public static BgImageManagerss getInstance(Context context) {

        if (bgImageManager == null) {
            bgImageManager = new BgImageManagerss(context);
        }
        return bgImageManager;
    }





    private BgGalleryImageRes initAssetGalleryItem(String name, String imageName) {
        BgGalleryImageRes backgroundRes = new BgGalleryImageRes();
        backgroundRes.setContext(context);
        backgroundRes.setIconFileName(imageName);
        backgroundRes.setIconType(WBRes.LocationType.ASSERT);
        return backgroundRes;
    }

    public int getColorCount() {
        return colorList.size();
    }

    /**
     * The index runs from 0 to getColorCount() - 1; any other value throws
     * IndexOutOfBoundsException from the list.
     */
    public WBRes getColorRes(int id) {
        return colorList.get(id);
    }

    /**
     * A linear scan that returns the first colour whose name matches exactly, or null when none
     * does; for example "bg_4" returns the black entry.
     */
    public WBRes getColorRes(String name) {
        for (int i = 0; i < colorList.size(); i++) {
            WBRes bR = colorList.get(i);
            if (bR.getName().compareTo(name) == 0) {
                return bR;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return styleList.size();
    }

    /**
     * Same index rule as getColorRes(int), but over the five style entries: 0 is blur, and 1 to 4
     * are the gradients.
     */
    @Override
    public WBRes getRes(int id) {
        return styleList.get(id);
    }

    @Override
    public WBRes getRes(String name) {
        for (int i = 0; i < styleList.size(); i++) {
            WBRes bR = styleList.get(i);
            if (bR.getName().compareTo(name) == 0) {
                return bR;
            }
        }
        return null;
    }

    /**
     * Returns false for every name.
     */
    @Override
    public boolean isRes(String name) {
        return false;
    }

    /**
     * List.indexOf compares with equals, so the result is the position of an equal colour entry,
     * or -1 if there is none.
     */
    public int indexColorOf(BgImageRes res) {
        return colorList.indexOf(res);
    }

    public int indexOf(BgImageRes res) {
        return styleList.indexOf(res);
    }

    /**
     * Builds a solid-colour entry whose icon and image are both marked as assets and whose
     * background type is COLOR.
     */
    protected BgImageRes initAssetItem(String name, String imageName,  int color) {
        BgColorImageRes backgroundRes = new BgColorImageRes();

        backgroundRes.setContext(context);
        backgroundRes.setName(name);
        backgroundRes.setColor(color);
        backgroundRes.setIconType(WBRes.LocationType.ASSERT);
        backgroundRes.setImageType(WBRes.LocationType.ASSERT);
        backgroundRes.setIconFileName(imageName);
        backgroundRes.setBgType(BgResType.COLOR);

        return backgroundRes;
    }

    /**
     * Chooses the class from bgResType: IMAGE gives a plain BgImageRes, and every other type
     * (TILE, COLOR or BLUR) gives a BgTileImageRes. The entry is marked circular, and both its
     * icon and its image are read from assets.
     */
    protected BgImageRes initAssetItem(String name, String imageName, String imageFileName, BgResType bgResType) {
        BgImageRes backgroundRes = null;
        if (bgResType == BgResType.IMAGE) {
            backgroundRes = new BgImageRes();
        } else {
            backgroundRes = new BgTileImageRes();
        }
        backgroundRes.setContext(context);
        backgroundRes.setName(name);
        backgroundRes.setIconFileName(imageName);
        backgroundRes.setIconType(WBRes.LocationType.ASSERT);
        backgroundRes.setBgType(bgResType);
        backgroundRes.setImageFileName(imageFileName);
        backgroundRes.setImageType(WBRes.LocationType.ASSERT);
        backgroundRes.setCircle(true);
        return backgroundRes;
    }

    /**
     * Builds a two-colour gradient from the ffplayerlib resource class, not from the class of the
     * same name in this package; no centre colour is set.
     */
    protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, String imageName, int startColor, int endColor) {
        mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes backgroundRes = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
        backgroundRes.setContext(context);
        backgroundRes.setName(name);
        backgroundRes.setStartColor(startColor);
        backgroundRes.setEndColor(endColor);
        backgroundRes.setIconType(WBRes.LocationType.ASSERT);
        backgroundRes.setImageType(WBRes.LocationType.ASSERT);
        backgroundRes.setIconFileName(imageName);
        return backgroundRes;
    }

    /**
     * The three-colour form of the overload above, with centerColor set between start and end.
     */
    protected mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes initAssetItem(String name, String imageName, int startColor, int centerColor,  int endColor) {
        mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes backgroundRes = new mobi.alriro.ffplayerlib.resource.BgShaderColorImageRes();
        backgroundRes.setContext(context);
        backgroundRes.setName(name);
        backgroundRes.setStartColor(startColor);
        backgroundRes.setCenterColor(centerColor);
        backgroundRes.setEndColor(endColor);
        backgroundRes.setIconType(WBRes.LocationType.ASSERT);
        backgroundRes.setImageType(WBRes.LocationType.ASSERT);
        backgroundRes.setIconFileName(imageName);
        return backgroundRes;
    }

    /**
     * Builds the blur entry; only its name and asset icon are set, with no image file or image
     * type.
     */
    protected BlurBackgroundRes initAssetItem(String name, String imageName) {
        BlurBackgroundRes backgroundRes = new BlurBackgroundRes();
        backgroundRes.setContext(context);
        backgroundRes.setName(name);
        backgroundRes.setIconFileName(imageName);
        backgroundRes.setIconType(WBRes.LocationType.ASSERT);
        return backgroundRes;
    }
}
