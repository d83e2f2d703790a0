/*
 * Camera abstraction covering open, preview, focus, capture and close, picture-callback
 * registration, and queries and setters for sizes and FPS ranges; CameraUtil chooses sizes and FPS
 * through its getters and setters.
 */
package com.autonavi.dvr.rebuild.camera;

import java.util.List;

public interface ICamera {

    void openCamera();

    void registerPicCallBack(ITakePicCallBak callBak);

    void startPreview();

    void cameraFocus();

    void takePicture();

    void unregisterPicCallBack();

    void setTakeMode(CameraManager.TakePictureMode takeMode);

    void closeCamera();

    List<CameraSize> getSupportedPreviewSizes();

    List<CameraSize> getSupportedPictureSizes();

    boolean isPreviewAndPictureSizeEqual();

    void setPreviewSize(int width, int height);

    void setPictureSize(int width, int height);

    List<int[]> getSupportedPreviewFpsRange();

    void setPreviewFpsRange(int fps[]);
}
