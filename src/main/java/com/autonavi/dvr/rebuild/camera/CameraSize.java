package com.autonavi.dvr.rebuild.camera;

/**
 * A preview or picture size in pixels, apart from the camera API that reported it.
 */
public class CameraSize {
    public int width;
    public int height;

    public CameraSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
