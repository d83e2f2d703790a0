/*
 * Holds one photo for review: a decoded bitmap, the path it came from and its index. The bitmap is
 * transient, so after Java serialization only path and index remain and the image must be decoded
 * again from photoPath.
 */
package com.autonavi.dvr.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PhotoReviewBean implements Serializable {
    private static final long serialVersionUID = 7231877780227317925L;
    private transient Bitmap bitmapPhoto;
    private String photoPath;
    private int index;

    public Bitmap getBitmapPhoto() {
        return bitmapPhoto;
    }

    public void setBitmapPhoto(Bitmap bitmapPhoto) {
        this.bitmapPhoto = bitmapPhoto;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
