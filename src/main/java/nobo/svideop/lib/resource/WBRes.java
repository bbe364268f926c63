package nobo.svideop.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import nobo.svideop.lib.resource.buy.BuyMaterial;

/**
 * A named resource of a catalogue, with an icon read from res, assets or a file.
 * The Context and the buy material are not serialised: subclasses are saved inside drafts.
 */
public class WBRes implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Where a file comes from: RES an id, ASSERT a path in assets, CACHE a path on disk. */
    public enum LocationType {
        RES, ASSERT, CACHE
    }

    protected transient Context context;
    protected String name;
    protected String iconFileName;
    protected int iconID = -1;
    protected LocationType iconType;
    protected String buyName;
    protected transient BuyMaterial buyMaterial;
    protected boolean isNewValue;
    private boolean circle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType iconType) {
        this.iconType = iconType;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    public Bitmap getIconBitmap() {
        if (iconType == LocationType.RES) {
            return iconID == -1 ? null : BitmapFactory.decodeResource(getResources(), iconID);
        }
        return loadBitmap(iconType, iconFileName);
    }

    /** Reads an ASSERT or CACHE file; null for other types, no name or an unreadable file. */
    protected Bitmap loadBitmap(LocationType type, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (type == LocationType.ASSERT) {
            try (InputStream in = getResources().getAssets().open(fileName)) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (type == LocationType.CACHE) {
            return BitmapFactory.decodeFile(fileName);
        }
        return null;
    }

    public void setBuyName(String buyName) {
        this.buyName = buyName;
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }

    public boolean getIsNewValue() {
        return isNewValue;
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }
}
