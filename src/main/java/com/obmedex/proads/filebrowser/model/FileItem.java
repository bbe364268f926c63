/*
 * Holds one browser entry: the File, a separately set display name, an icon resource, a selection
 * flag and an info text shown under the name. The info text starts empty. It is set either
 * directly with setModifiedInfo or, through setUsageShown(true), to the usable and total space of
 * the File's volume. In that case the sizes are formatted by formatSize, which uses abbreviate for
 * the decimal part.
 */
package com.obmedex.proads.filebrowser.model;

import android.util.Log;

import java.io.File;
import java.math.BigInteger;

/**
 * A file shown in the browser, with its icon, display name and info text.
 */
public class FileItem {

    /**
     * Display name, independent of the File's own name; it stays null until setName is called.
     */
    private String name;
    private File file;
    private int iconRes;
    private String modifiedInfo = "";
    private boolean usageShown = false;
    private boolean selected = false;

    public FileItem(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }

    /**
     * Turns a digit string into a decimal suffix: "07" becomes ".07", "5" becomes ".5", and longer
     * strings are cut to their first two characters.
     */
    public String abbreviate(String value) {
        if (value.length() <= 2) {
            return "."+value;
        } else {
            return "."+value.substring(0, 2);
        }
    }

    /**
     * Uses the largest unit whose quotient is at least 1 and appends the remainder as two decimal
     * places, cut and not rounded: 1536 gives "1.50 KB" and 1100 gives "1.07 KB".
     */
    public String formatSize(BigInteger v) {
        // Unit sizes are powers of 1024, from 2^60 down to 2^10.
        BigInteger exabyte = new BigInteger("1152921504606846976"), petabyte = new BigInteger("1125899906842624"),
                terabyte = new BigInteger("1099511627776"), gigabyte = new BigInteger("1073741824"),
                megabyte = new BigInteger("1048576"), kilobyte = new BigInteger("1024");
        String r="";
        // Branches are tried from the largest unit down, and the first whose whole quotient is at
        // least 1 is used: for 3670016 bytes the MB branch gives 3 and (524288*100)/1048576 = 50,
        // so "3.50 MB".
        if (v.divide(exabyte).compareTo(BigInteger.ZERO) > 0) {
            r=v.divide(exabyte) + abbreviate(String.format("%02d", v.remainder(exabyte).multiply(BigInteger.valueOf(100)).divide(exabyte))) + " EB";
        } else if (v.divide(petabyte).compareTo(BigInteger.ZERO) > 0) {
            r=v.divide(petabyte) + abbreviate(String.format("%02d", v.remainder(petabyte).multiply(BigInteger.valueOf(100)).divide(petabyte))) + " PB";
        } else if (v.divide(terabyte).compareTo(BigInteger.ZERO) > 0) {
            r=v.divide(terabyte) + abbreviate(String.format("%02d", v.remainder(terabyte).multiply(BigInteger.valueOf(100)).divide(terabyte))) + " TB";
        } else if (v.divide(gigabyte).compareTo(BigInteger.ZERO) > 0) {
            r=v.divide(gigabyte) + abbreviate(String.format("%02d", v.remainder(gigabyte).multiply(BigInteger.valueOf(100)).divide(gigabyte))) + " GB";
        } else if (v.divide(megabyte).compareTo(BigInteger.ZERO) > 0) {
            r=v.divide(megabyte) + abbreviate(String.format("%02d", v.remainder(megabyte).multiply(BigInteger.valueOf(100)).divide(megabyte))) + " MB";
        } else if (v.divide(kilobyte).compareTo(BigInteger.ZERO) > 0) {
            r=v.divide(kilobyte) + abbreviate(String.format("%02d", v.remainder(kilobyte).multiply(BigInteger.valueOf(100)).divide(kilobyte))) + " KB";
        } else {
            // Below 1024 no unit division happens: 512 gives "512 bytes" and 0 gives "0 bytes".
            r=v + " bytes";
        }
        return r;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setUsageShown(boolean usageShown) {
        Log.e("TAG"," file.getAbsoluteFile().getUsableSpace()="+file.getAbsoluteFile().getUsableSpace()
            +" getTotalSpace="+file.getAbsoluteFile().getTotalSpace());
        this.usageShown = usageShown;
        // Only true overwrites the info text, with usable over total space such as "12.50 GB/64.00
        // GB"; false leaves any earlier text in place.
        if(usageShown){
            setModifiedInfo(formatSize(BigInteger.valueOf(file.getAbsoluteFile().getUsableSpace()))+"/"+formatSize(BigInteger.valueOf(file.getAbsoluteFile().getTotalSpace())));
        }
    }

    public String getModifiedInfo() {
        return modifiedInfo;
    }

    public void setModifiedInfo(String modifiedInfo) {
        this.modifiedInfo = modifiedInfo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
