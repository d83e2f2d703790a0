/*
 * Callback that receives captured picture bytes with width, height and data format.
 */
package com.autonavi.dvr.rebuild.camera;

public interface ITakePicCallBak {
    /*图片数据，宽，高，数据格式*/
    public void getPicData(byte[] jpgData, int width, int height, CameraManager.PictureDataFormat rgbSource);
}
