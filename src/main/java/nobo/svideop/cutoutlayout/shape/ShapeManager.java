/*
 * Holds a fixed list of five cutout shapes as WBImageRes entries, each with an icon image and a
 * path file read from the app's assets. The entries are served through the WBManager lookup
 * methods. One shared instance is built on the first getInstance call and reused after that.
 */
package nobo.svideop.cutoutlayout.shape;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import nobo.svideop.lib.resource.WBImageRes;
import nobo.svideop.lib.resource.WBRes;
import nobo.svideop.lib.resource.manager.WBManager;

public class ShapeManager implements WBManager {

    private List<WBRes> resList = new ArrayList<>();

    private static ShapeManager instance;

    /**
     * The Context from the first call is the one stored in every shape resource; contexts passed
     * later are ignored.
     */
    public static ShapeManager getInstance(Context context) {
        if(instance == null) {
            instance = new ShapeManager(context);
        }
        return instance;
    }

    private ShapeManager(Context context) {
        resList.add(createRes(context, "S1", "shape/icon/01.png", "shape/path/1.xml"));
        resList.add(createRes(context, "S3", "shape/icon/03.png", "shape/path/3.xml"));
        resList.add(createRes(context, "S4", "shape/icon/04.png", "shape/path/4.xml"));
        resList.add(createRes(context, "S5", "shape/icon/05.png", "shape/path/5.xml"));
        resList.add(createRes(context, "S6", "shape/icon/06.png", "shape/path/6.xml"));
    }

    /**
     * Icon and image are both marked as asset locations, so the file names are paths inside the
     * assets folder.
     */
    private WBImageRes createRes(Context context, String name, String icon, String image) {
        WBImageRes stickerRes = new WBImageRes();
        stickerRes.setContext(context);
        stickerRes.setIconType(WBRes.LocationType.ASSERT);
        stickerRes.setImageType(WBRes.LocationType.ASSERT);
        stickerRes.setName(name);
        icon.getBytes();
        stickerRes.setIconFileName(icon);
        stickerRes.setImageFileName(image);
        return stickerRes;
    }

    @Override
    public boolean isRes(String resId) {
        // Always false, so no id is treated as belonging to this manager.
        return false;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int index) {
        return resList.get(index);
    }

    @Override
    public WBRes getRes(String name) {
        // A linear search that returns the first exact name match, or null if none matches.
        for(int i = 0; i < resList.size(); i++) {
            WBRes res = resList.get(i);
            if(res.getName().compareTo(name) == 0) {
                return res;
            }
        }
        return null;
    }
}
