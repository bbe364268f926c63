/*
 * Holds a resource whose icon bitmap is loaded through ImageViewRecycler, with a smaller load on
 * medium phones. It also stores a Class reference through setaClass and getaClass.
 */
package com.pribelio.glitch.start.creator.resources;

import android.graphics.Bitmap;

import com.pribelio.glitch.start.creator.application.VideoApplication;

import lib.image.bitmap.util.ImageViewRecycler;

import nobo.svideop.lib.resource.WBRes;

public class TouchAnimRes extends WBRes {

    /**
     * Only stored and returned here; nothing in this class instantiates it.
     */
    private Class resClass;

    @Override
    public Bitmap getIconBitmap(){
        // medium-sized phones load the icon with a sample size of 2
        if(VideoApplication.isMediumPhone){
            return ImageViewRecycler.loadBitmap(getResources(), iconFileName,2);
        }
        return ImageViewRecycler.loadBitmap(getResources(), iconFileName);
    }

    public Class getaClass() {
        return resClass;
    }

    public void setaClass(Class resClass) {
        this.resClass = resClass;
    }
}
