/*
 * Drives a legacy Android camera tied to a SurfaceView: creating the surface opens the camera,
 * picks sizes and frame rate through CameraUtil, starts preview and installs a frame callback, and
 * destroying the surface releases it. Image data reaches the registered ITakePicCallBak in one of
 * two ways. In PREVIEW mode every preview frame is handed over as YUV at the preview size.
 * Otherwise takePicture runs an autofocus, captures a JPEG at the picture size once focus
 * succeeds, and restarts preview. The mIsTaking and takeBusy flags, shared between takePicture and
 * the callbacks, keep one capture in flight and turn a call made while busy into a single YUV
 * frame.
 */
package com.autonavi.dvr.rebuild.camera;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.autonavi.common.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Camera implements SurfaceHolder.Callback, ICamera {

    static final Logger log = Logger.getLogger("CameraOne");
    /**
     * Null until openCamera succeeds and again after closeCamera.
     */
    android.hardware.Camera mCamera = null;
    /**
     * Snapshot taken in setCameraParameters; the size and fps setters modify it and push the whole
     * object back with setParameters, and the supported-size queries read it, so none of them work
     * before the surface is created.
     */
    private android.hardware.Camera.Parameters mParameters;
    private final SurfaceHolder mSurfaceHolder;
    CameraManager.TakePictureMode takeMode;
    /**
     * Filled from the size CameraUtil chose and reported with every YUV frame; they stay 0 if no
     * preview size was chosen.
     */
    int mPreviewHeight;
    int mPreviewWidth;
    int mPictureHeight;
    int mPictureWidth;
    /**
     * Set to true only in setCameraParameters when the chosen preview and picture sizes match,
     * e.g. 1280x720 for both; it is never reset to false.
     */
    private boolean isPreviewAndPictureSizeEqual = false;
    /**
     * Set once preview has been started; takePicture and the delayed refocus both require it.
     */
    boolean isStartPreview;
    ITakePicCallBak mTakePicCallBak;

    /**
     * Only registers for surface events; the camera is not opened until surfaceCreated fires.
     */
    public Camera(SurfaceView sv) {
        log.i("调用Camera1！");
        mSurfaceHolder = sv.getHolder();
        mSurfaceHolder.addCallback(this);
    }

    @Override
    public void setTakeMode(CameraManager.TakePictureMode mode) {
        takeMode = mode;
        // Switching to PREVIEW clears mIsTaking so a capture left pending does not block later
        // takePicture calls after the mode changes back.
        if (takeMode == CameraManager.TakePictureMode.PREVIEW) {
            mIsTaking = false;
        }
    }

    @Override
    public void registerPicCallBack(ITakePicCallBak callBak) {
        mTakePicCallBak = callBak;
    }

    @Override
    public void unregisterPicCallBack() {
        mTakePicCallBak = null;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Calls made before the camera is open or before parameters have been read are silently
        // ignored.
        if (mCamera != null && mParameters != null) {
            mParameters.setPreviewSize(width, height);
            mCamera.setParameters(mParameters);
        }
    }

    @Override
    public void setPictureSize(int width, int height) {
        if (mCamera != null && mParameters != null) {
            mParameters.setPictureSize(width, height);
            mCamera.setParameters(mParameters);
        }
    }

    private List<CameraSize> getCameraSizes(List<android.hardware.Camera.Size> sizes) {
        List<CameraSize> cameraSizes = new ArrayList<CameraSize>();
        // Null or empty input yields an empty list, never null.
        if (sizes != null && sizes.size() > 0) {
            for (int i = 0; i < sizes.size(); i++) {
                android.hardware.Camera.Size s = sizes.get(i);
                cameraSizes.add(new CameraSize(s.width, s.height));
            }
        }
        return cameraSizes;
    }

    @Override
    public void setPreviewFpsRange(int[] range) {
        if (mCamera != null && mParameters != null) {
            mParameters.setPreviewFpsRange(range[0], range[1]);
            mCamera.setParameters(mParameters);
            // Copies the pair just stored in mParameters back into the caller's array, so range
            // must hold at least two ints.
            mParameters.getPreviewFpsRange(range);
        }
    }


    @Override
    public void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();
            isStartPreview = true;
        }
    }

    @Override
    public void openCamera() {
        try {
            // Reuses an already open camera; Camera.open() opens the first back-facing camera and
            // throws if it is unavailable, leaving mCamera null so surfaceCreated skips setup.
            if (mCamera == null) {
                mCamera = android.hardware.Camera.open();
            }
            mCamera.setErrorCallback(new android.hardware.Camera.ErrorCallback() {
                @Override
                public void onError(int error, android.hardware.Camera camera) {
                    if (Logger.DBG) {
                        log.e("camera error ! " + error);
                    }
                }
            });
            log.i("openCamera");
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e("openCamera Exception", e);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void closeCamera() {
        if (mCamera != null) {
            // Detaching the frame callback before stopping and releasing keeps onPreviewFrame from
            // running against a released camera.
            mCamera.setPreviewCallback(null);
        }
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        if (mCamera != null) {
            mCamera.release();
            // Cleared so the null checks elsewhere treat the camera as closed and the next
            // openCamera opens a new one.
            mCamera = null;
        }
    }

    @Override
    public void cameraFocus() {
        if (mCamera != null) {
            try {
                // Uses the log-only focus callback, unlike safeAutoFocus, whose callback goes on
                // to capture a picture.
                mCamera.autoFocus(mAutoFocusCallback);
            } catch (Exception e) {
                log.e("cameraFocus Exception:", e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<CameraSize> getSupportedPreviewSizes() {
        // Reads mParameters directly, which is null until setCameraParameters has run.
        return getCameraSizes(mParameters.getSupportedPreviewSizes());
    }

    @Override
    public List<CameraSize> getSupportedPictureSizes() {
        return getCameraSizes(mParameters.getSupportedPictureSizes());
    }

    @Override
    public boolean isPreviewAndPictureSizeEqual() {
        return isPreviewAndPictureSizeEqual;
    }

    @Override
    public List<int[]> getSupportedPreviewFpsRange() {
        List<int[]> list = null;
        try {
            if (mCamera == null) {
                if (Logger.DBG) {
                    log.e("setPreviewFpsRange mPreview.mCamera = " + mCamera);
                }
            } else {
                // Fetches fresh parameters from the camera rather than the cached mParameters; any
                // failure yields null.
                android.hardware.Camera.Parameters param = mCamera.getParameters();
                if (param == null) {
                    if (Logger.DBG) {
                        log.e("setPreviewFpsRange 相机参数异常！");
                    }
                } else {
                    list = param.getSupportedPreviewFpsRange();
                }
            }
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e("setPreviewFpsRange Exception", e);
            }
        }
        return list;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
        if (mCamera != null) {
            try {
                // Order matters: parameters and fps are set before the display is attached and
                // preview started, focus needs a running preview, and the frame callback is
                // installed last; mIsTaking is cleared so a capture interrupted by an earlier
                // surface loss does not block takePicture.
                setCameraParameters();
                CameraUtil.setPreviewFPSRange(this);
                mCamera.setPreviewDisplay(holder);
                startPreview();
                cameraFocus();
                mCamera.setPreviewCallback(mPreviewCallback);
                mIsTaking = false;
            } catch (IOException e) {
                e.printStackTrace();
                log.e("surfaceCreated exception ", e);
            }
            log.i("surfaceCreated");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
        log.i("surfaceDestroyed");
    }

    android.hardware.Camera.AutoFocusCallback mAutoFocusCallback = new android.hardware.Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean arg0, android.hardware.Camera arg1) {
            if (Logger.DBG) {
                Log.i("XXXXXX", "对焦状态：" + arg0);
            }
        }
    };


    android.hardware.Camera.PreviewCallback mPreviewCallback = new android.hardware.Camera.PreviewCallback() {

        public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
            // PREVIEW mode streams every frame; in other modes a frame goes out only when
            // takePicture set takeBusy, and the flag is cleared first so exactly one frame is sent
            // per busy request.
            if (mTakePicCallBak != null && takeMode == CameraManager.TakePictureMode.PREVIEW) {
                mTakePicCallBak.getPicData(data, mPreviewWidth, mPreviewHeight, CameraManager.PictureDataFormat.YUV);
            } else if (takeBusy && mTakePicCallBak != null) {
                takeBusy = false;
                mTakePicCallBak.getPicData(data, mPreviewWidth, mPreviewHeight, CameraManager.PictureDataFormat.YUV);
            }
        }
    };

    private void setCameraParameters() {
        try {
            mParameters = mCamera.getParameters();
            if (mParameters == null) {
                if (Logger.DBG) {
                    log.e("setPreviewSize 相机异常！");
                }
            } else {
                // mParameters is assigned first because CameraUtil is handed this object, whose
                // size queries and setters read mParameters.
                CameraSize size1 = CameraUtil.setFitCameraPreviewSize(Camera.this);
                CameraSize size3 = CameraUtil.setFitCameraPictureSize(Camera.this);
                if (size1 != null) {
                    mPreviewWidth = size1.getWidth();
                    mPreviewHeight = size1.getHeight();
                    log.i("camera size mPreviewWidth:" + mPreviewWidth + ", mPreviewHeight:" + mPreviewHeight);
                }
                if (size3 != null) {
                    mPictureWidth = size3.getWidth();
                    mPictureHeight = size3.getHeight();
                    log.i("camera size  mPictureWidth:" + mPictureWidth + ", mPictureHeight:" + mPictureHeight);
                }
                if (size1 != null && size3 != null && size1.width == size3.width && size1.height == size3.height) {
                    isPreviewAndPictureSizeEqual = true;
                }
                if (Logger.DBG) {
                    log.e("current width:" + mParameters.getPreviewSize().width + ",current height:" + mParameters.getPreviewSize().height);
                }
            }
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e("setPreviewSize Exception2", e);
            }
        }

    }

    boolean mIsTaking = false;
    boolean takeBusy = false;

    @Override
    public void takePicture() {
        if(mCamera == null){
            log.i("takePicture mCamera == null");
            return;
        }
        // A capture starts only when none is in flight and preview is running; otherwise the
        // request is served by the next preview frame as YUV.
        if (!mIsTaking && isStartPreview) {
            mIsTaking = true;
            Log.i("XXXXXX", "begin takePicture autoFocus");
            safeAutoFocus();
        } else {
            takeBusy = true;
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            // Re-checked after the delay because the camera may have been closed meanwhile.
            if (mCamera != null && isStartPreview) {
                safeAutoFocus();
            }
        }
    };

    android.hardware.Camera.AutoFocusCallback autoFocusCallback = new android.hardware.Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, android.hardware.Camera camera) {
            // A focus failure or a failed takePicture call both go back to focusing, so the chain
            // keeps retrying until a picture is taken.
            if (success) {//success表示对焦成功
                try {
                    mCamera.takePicture(null, null, mPicture);
                } catch (Exception e) {
                    log.i("takePicture Exception", e);
                    safeAutoFocus();
                }
            } else {
                log.i("cameraFocus 自动对焦失败，重试!");
                safeAutoFocus();
            }
        }
    };
    android.hardware.Camera.PictureCallback mPicture = new android.hardware.Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, android.hardware.Camera arg1) {
            if (mTakePicCallBak != null) {
                mTakePicCallBak.getPicData(data, mPictureWidth, mPictureHeight, CameraManager.PictureDataFormat.JPEG);
            }
            // Android stops preview for a still capture, so preview is restarted here, and
            // mIsTaking is cleared to let the next takePicture through.
            mIsTaking = false;
            startPreview();
        }
    };

    /**
     * Entry point of the focus-then-capture chain; every retry in that chain comes back through
     * here.
     */
    public void safeAutoFocus() {
        try {
            mCamera.autoFocus(autoFocusCallback);
        } catch (RuntimeException re) {
            // Auto focus failed; retry after a short delay.
            scheduleAutoFocus();
        }
    }

    private void scheduleAutoFocus() {
        // A main-looper Handler lets the retry run 500 ms later whatever thread called; each call
        // creates a new Handler and nothing cancels a posted retry.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(doAutoFocus, 500);
    }
}
