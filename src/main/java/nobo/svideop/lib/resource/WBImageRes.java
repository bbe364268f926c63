package nobo.svideop.lib.resource;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A resource with an image besides its icon, read by its own location type.
 */
public class WBImageRes extends WBRes {

    private static final long serialVersionUID = 1L;

    /** How the image fills the area it is shown in. */
    public enum FitType {
        TILE, SCALE
    }

    protected String imageFileName;
    protected LocationType imageType;
    protected FitType fitType;

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }

    public LocationType getImageType() {
        return imageType;
    }

    public void setImageType(LocationType imageType) {
        this.imageType = imageType;
    }

    public FitType getFitType() {
        return fitType;
    }

    public void setFitType(FitType fitType) {
        this.fitType = fitType;
    }

    public Bitmap getLocalImageBitmap() {
        return loadBitmap(imageType, imageFileName);
    }
}
