/*
 * Lazily created singleton that holds one ICamera and forwards callback registration, capture,
 * focus and shutdown to it. Every forwarding method except isSupportTakePicture does nothing while
 * no camera exists. initCamera builds the camera once, and stop closes and drops it so that the
 * next initCamera builds a new one.
 */
package com.autonavi.dvr.rebuild.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.view.SurfaceView;

import com.autonavi.dvr.components.CEApplication;

/**
 * 控制Camera的打开关闭和获取信息的单例的类
 */
public class CameraManager {
    private static CameraManager mInstance;
    private ICamera iCamera;

    /**
     * 拍摄照片模式，一共两种
     */
    private TakePictureMode takeMode;
    /**
     * 实例
     */
    public synchronized static  CameraManager getInstance()
    {
        // getInstance is synchronized, so threads calling at the same time get the same instance.
        if (null == mInstance)
        {
            mInstance = new CameraManager();
        }
        return mInstance;
    }

    public TakePictureMode getTakeMode() {
        return takeMode;
    }

    public void setTakeMode(TakePictureMode takeMode) {
        this.takeMode = takeMode;
        // Without a camera only the field changes; initCamera does not pass the stored mode to a
        // camera it creates later.
        if (null != iCamera)
        {
            iCamera.setTakeMode(takeMode);
        }
    }

    /**
     * Camera初始化
     */
    public void initCamera(SurfaceView surfaceView)
    {

        // Later calls keep the existing camera even if a different SurfaceView is passed.
        if (null != iCamera)
        {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            /****camera1的方法****/

            iCamera = new Camera(surfaceView);
        } else {
            // On API 23 and above the camera service is asked for camera 0's characteristics, yet
            // both this path and the CameraAccessException path build the same Camera
            // implementation.
            android.hardware.camera2.CameraManager cameraManager = (android.hardware.camera2.CameraManager) CEApplication.mContext.getSystemService(Context.CAMERA_SERVICE);
            try {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(Camera2.CAMERA_ID);
                //查询硬件支持级别
                cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();

                /****camera1的方法****/

                iCamera = new Camera(surfaceView);
            } catch (CameraAccessException e) {
                iCamera = new Camera(surfaceView);
                e.printStackTrace();
            }
        }
    }

    /**
     * 注册图片回调
     * @param mTakePicCallBak 图片回调接口
     */
    public void registerCallBack(ITakePicCallBak mTakePicCallBak)
    {
        if (null != iCamera)
        {
            iCamera.registerPicCallBack(mTakePicCallBak);
        }
    }

    /**
     * 拍摄图片
     */
    public void takePicture()
    {
        if (null != iCamera)
        {
            iCamera.takePicture();
        }
    }

    /**
     *  取消拍摄图片回调
     */
    public void unregister()
    {
        if (null != iCamera)
        {
            iCamera.unregisterPicCallBack();
        }
    }

    /**
     *  对焦
     */
    public void cameraFocus()
    {
        if (null != iCamera)
        {
            iCamera.cameraFocus();
        }
    }

    /**
     * 关闭相机并且置null
     */
    public void stop()
    {
        if (null != iCamera)
        {
            iCamera.closeCamera();
            // Dropping the reference lets the next initCamera create a fresh camera.
            iCamera=null;
        }
    }

    public boolean isSupportTakePicture()
    {
       return iCamera.isPreviewAndPictureSizeEqual();
    }


    /**
     * 拍摄照片模式
     */
    public enum TakePictureMode
    {
        //预览同时进行拍照
        PREVIEW,
        //预览停留
        TAKE_PICTURE;
    }

    /**
     * 相机返回照片数据格式
     */
    public enum PictureDataFormat
    {
        YUV,
        JPEG;
    }

}
