/*
 * Wraps the Camera2 API so that camera "0" shows a preview on a SurfaceView and hands every
 * preview frame, as YUV bytes, to a registered ITakePicCallBak. The constructor builds a small
 * thread pool, hooks the surface callbacks and reads the camera's characteristics. surfaceCreated
 * then starts a background Handler thread, picks a preview size, attaches the frame listener and
 * opens the camera. onOpened starts the preview: a session feeds both the surface and an
 * ImageReader. Each frame is copied out on a pool thread under mWritePicLocked, and the repeating
 * request is rebuilt whenever more than FOCUS_TIME_MAX has passed since the last refocus.
 */
package com.autonavi.dvr.rebuild.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.components.CEApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

/**
 * Camera2的封装
 */

@TargetApi(Build.VERSION_CODES.M)

public class Camera2 implements SurfaceHolder.Callback,ICamera {

    static final Logger log = Logger.getLogger("CameraTwo");
    //当前相机的ID，一般为一个
    public static final  String CAMERA_ID = "0";
    //线程池
    ThreadPoolExecutor mExecutorService;
    /**
     * 相机CharacteristicsManager 平面管理器
     */
    private android.hardware.camera2.CameraManager mCameraManager;
    /**
     * Set once in init; stays null if the characteristics could not be read, in which case
     * refocusPreviewRegions returns early and getSupportedPreviewFpsRange yields an empty list.
     */
    private CameraCharacteristics mCameraCharacteristics;
    /**
     * Null when init failed; getSupportedPreviewSizes then returns null and setCameraParameters
     * leaves the preview size unchanged.
     */
    private StreamConfigurationMap mMap;
    /**
     * Created only in startPreview, so setPreviewFpsRange must not run before the first preview
     * has been started.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * 打开摄像头的时候加cb状态
     */
    private CameraDevice.StateCallback stateCallback;
    /**
     * 相机设备
     */
    CameraDevice mCameraDevice;
    /**
     * 相机捕获会话
     */
    CameraCaptureSession mCameraCaptureSession;
    /**
     * imageReader
     */
    ImageReader mImageReader;
    /**
     * 图片可用的回调，在线程池中处理图片数据
     */
    ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Stores the reader that fired, which is normally the instance created by
            // setPreviewSize or setPictureSize.
            mImageReader = imageReader;
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {

                    // The reader holds at most one image, so a second acquireNextImage before
                    // close would throw IllegalStateException; the lock keeps each acquire/close
                    // pair from overlapping with another task's pair.
                    synchronized (mWritePicLocked) {
                        Image image = mImageReader.acquireNextImage();
                        if (mTakePicCallBak != null) {
                            System.currentTimeMillis();
                            // The dimensions passed along are the ones chosen in
                            // setCameraParameters, not necessarily those the reader was created
                            // with.
                            mTakePicCallBak.getPicData(ImageUtil.getDataFromImage(image, 2), mPreviewWidth, mPreviewHeight,
                                    CameraManager.PictureDataFormat.YUV);
                        }
                        // Closing the image frees the reader's single slot; without it no later
                        // frame could be acquired.
                        image.close();
                        //超过对焦间隔则重新对焦
                        if (System.currentTimeMillis() - mLastFocusTimeMills > FOCUS_TIME_MAX) {
                            // Example: after a refocus at 0 ms, the first frame processed after
                            // 120000 ms triggers another refocus, which resets mLastFocusTimeMills
                            // and starts the next interval.
                            refocusPreviewRegions();
                        }
                    }
                }
            });
        }
    };
    /**
     * 后台线程的Handler
     */
    private Handler mChildHandler;
    /**
     * 回调
     */
    ITakePicCallBak mTakePicCallBak;
    /**
     * 上一次自动对焦的时间戳
     */
    long mLastFocusTimeMills;
    /**
     * 写图片数据加锁
     */
    final Object mWritePicLocked = new Object();


    /****宽度****/
    int mPreviewWidth;
    /****高度****/
    int mPreviewHeight;


    /**
     * 两次对焦之间的最大间隔（毫秒）
     */
    private final long FOCUS_TIME_MAX = 120000;

    private final SurfaceHolder mSurfaceHolder;

    public Camera2(SurfaceView surface_Content)
    {
        log.i("调用Camera2！");
        //初始化线程池
        ThreadFactory mCameraThread = new ThreadFactoryBuilder().setName("camera2_Thread").build();
        // Two worker threads and a queue of two; when both threads are busy and two frame tasks
        // are waiting, DiscardOldestPolicy drops the oldest waiting task, so frames are skipped
        // rather than piling up.
        mExecutorService = new ThreadPoolExecutor(2, 2, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(2), mCameraThread,
                new ThreadPoolExecutor.DiscardOldestPolicy());
        mSurfaceHolder = surface_Content.getHolder();
        // From here on the surface's lifecycle drives the camera: surfaceCreated opens it and
        // surfaceDestroyed closes it.
        mSurfaceHolder.addCallback(this);
        //初始化
        init();
    }

    private void init() {
        // Uses the application-wide context, so this object holds no reference to an Activity
        // context.
        mCameraManager = (android.hardware.camera2.CameraManager) CEApplication.mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            //得到参数
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(CAMERA_ID);
            /****配置相机信息****/
            mMap = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        } catch (CameraAccessException e) {
            // On failure mCameraCharacteristics and mMap may stay null, and the later steps check
            // for that.
            e.printStackTrace();
            if (Logger.DBG) {
                log.e("CameraAccessException", e);
            }
        }

    }

    @Override
    public void registerPicCallBack(ITakePicCallBak mTakePicCallBak) {
        this.mTakePicCallBak = mTakePicCallBak;
    }

    @Override
    public void unregisterPicCallBack() {
        mTakePicCallBak = null;
    }

    @Override
    public void setPreviewSize(int preview_width, int preview_height) {
        log.i("preview width:" + preview_width + ",height:" + preview_height);
        // Only the previous reader is closed here; the listener is attached in setCameraOutPuts,
        // so a reader created after surfaceCreated has none until the next surface creation.
        if (mImageReader != null) {
            mImageReader.close();
        }
        // YUV_420_888 with maxImages 1, which is why the frame task must close each image before
        // acquiring the next.
        mImageReader = ImageReader.newInstance(preview_width, preview_height, ImageFormat.YUV_420_888, 1);
    }

    @Override
    public void setPictureSize(int width, int height) {
        log.i("setPictureSize width:" + width + ",height:" + height);
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = ImageReader.newInstance(width, height, ImageFormat.YUV_420_888, 1);
    }

    @Override
    public void setPreviewFpsRange(int[] fpsRange) {
        // Example: {15, 30} becomes Range[15, 30] for auto-exposure; the array needs at least two
        // entries.
        mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(fpsRange[0], fpsRange[1]));
    }

    /**
     * 开始预览
     */
    @Override
    public void startPreview() {
        try {
            //创建请求
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            //设置请求的输出目标
            mPreviewRequestBuilder.addTarget(mSurfaceHolder.getSurface());
            // The reader's surface is a second target, so each preview frame reaches both the
            // screen and the image listener; both surfaces must also appear in the session's
            // output list below.
            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
            //创建捕获会话
            mCameraDevice.createCaptureSession(Arrays.asList(mSurfaceHolder.getSurface(),mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                /**
                 * 配置成功
                 */
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed or disconnected while the session was being
                    // configured.
                    if (null == mCameraDevice) {
                        return;
                    }
                    // 会话
                    mCameraCaptureSession = session;
                    // Starts the repeating preview request for the first time and sets the refocus
                    // timestamp.
                    refocusPreviewRegions();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Toast.makeText(CEApplication.mContext, "配置失败", Toast.LENGTH_SHORT).show();
                    log.e("配置失败");
                }
            }, mChildHandler);
        } catch (CameraAccessException e) {
            if (Logger.DBG) {
                log.e("CameraAccessException", e);
            }
            e.printStackTrace();
        }
    }

    /**
     * 重新对焦，同时更新最新一次对焦时间
     */
    final void refocusPreviewRegions() {
        // A local copy keeps the null check and the later calls on the same session even if
        // stopPreview clears the field meanwhile.
        final CameraCaptureSession session = mCameraCaptureSession;
        if (session == null || mPreviewRequestBuilder == null || mChildHandler == null || mCameraCharacteristics == null) {
            return;
        }
        // Set before the try, so a failed attempt also waits a full interval before the next one.
        mLastFocusTimeMills = System.currentTimeMillis();
        log.i("重新对焦");
        try {
            // Stops the running request before the builder is changed and a new request is built
            // from it.
            session.stopRepeating();
            /****配置****/
            CameraUtil.setCameraAutoMode(mCameraCharacteristics, mPreviewRequestBuilder);
            CameraUtil.setPreviewFPSRange(this);
            final CaptureRequest previewRequest = mPreviewRequestBuilder.build();
            // Capture results arrive on the background Handler thread.
            session.setRepeatingRequest(previewRequest, mSessionCaptureCallback, mChildHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            if (Logger.DBG) {
                log.e("CameraAccessException", e);
            }
            e.printStackTrace();
        }
    }

    private CameraCaptureSession.CaptureCallback mSessionCaptureCallback = new CameraCaptureSession.CaptureCallback() {


        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            if (partialResult != null) {
                Integer afState = partialResult.get(CaptureResult.CONTROL_AF_STATE);
                Integer aeState = partialResult.get(CaptureResult.CONTROL_AE_STATE);
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            if (result != null) {
                Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
            }
        }
    };

    public void stopPreview() {
        if (mCameraCaptureSession != null) {
            try {
                mCameraCaptureSession.stopRepeating();
                // Cleared only when stopRepeating succeeds; on an exception the old session stays
                // in the field.
                mCameraCaptureSession = null;
            } catch (CameraAccessException e) {
                if (Logger.DBG) {
                    log.e("stopPreview CameraAccessException", e);
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开摄像头
     */
    @SuppressLint("MissingPermission")
    @Override
    public void openCamera() {
        // A null handler makes stateCallback run on the calling thread's Looper.
        try {
            //打开相机
            mCameraManager.openCamera(CAMERA_ID, stateCallback, null);
        } catch (CameraAccessException e) {
            if (Logger.DBG) {
                log.e("openCamera CameraAccessException", e);
            }
            e.printStackTrace();
        }
    }

    @Override
    public void closeCamera() {
        if (mCameraDevice != null) {
            // Stops the repeating request before the device is closed.
            stopPreview();
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    @Override
    public void takePicture() {
        // do nothing
    }

    @Override
    public List<CameraSize> getSupportedPreviewSizes() {
        List<CameraSize> mSupportedPreviewSizes = null;
        if (mMap != null) {
            // Lists the sizes the camera can output to a SurfaceTexture.
            Size[] sizes = mMap.getOutputSizes(SurfaceTexture.class);
            CameraSize[] cameraSizes = new CameraSize[sizes.length];
            int index = 0;
            for (Size size : sizes) {
                CameraSize temp = new CameraSize(size.getWidth(), size.getHeight());
                cameraSizes[index++] = temp;
            }
            // The list returned by Arrays.asList has a fixed size, and it is null when mMap was
            // never read.
            mSupportedPreviewSizes = Arrays.asList(cameraSizes);
        }
        return mSupportedPreviewSizes;
    }

    /**
     * 支持的图片大小
     */
    @Override
    public List<CameraSize> getSupportedPictureSizes() {
        return null;
    }

    /**
     * 获取支持的预览帧率范围
     */
    @Override
    public List<int[]> getSupportedPreviewFpsRange() {
        List<int[]> list = new ArrayList<>();
        // Returns an empty list, never null, when the characteristics or ranges are missing.
        final Range<Integer>[] mFpsRanges = mCameraCharacteristics == null ? null
                : mCameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (mFpsRanges != null && mFpsRanges.length > 0) {
            for (Range<Integer> mFpsRange : mFpsRanges) {
                // Example: Range[15, 30] becomes {15, 30}.
                int[] range = new int[]{mFpsRange.getLower(), mFpsRange.getUpper()};
                list.add(range);
            }
        }
        return list;
    }

    @Override
    public void setTakeMode(CameraManager.TakePictureMode mode) {
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The handler must exist before the listener is attached and the session is created, and
        // the size is chosen before the camera opens.
        createHandler();
        setCameraOutPuts();
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void cameraFocus() {

    }

    /**
     * 创建imageReader的回调Handler
     */
    private void createHandler() {
        // Each surface creation starts a new background thread for image and capture callbacks,
        // after ending the previous one.
        if (mChildHandler != null) {
            // quitSafely lets the old thread finish messages that are already due, then end.
            mChildHandler.getLooper().quitSafely();
        }
        HandlerThread handlerThread = new HandlerThread("Camera2");
        handlerThread.start();
        mChildHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * 设置预览大小并注册图片回调
     */
    private void setCameraOutPuts() {
        setCameraParameters();
        // Needs mImageReader to exist already; in this class only setPreviewSize and
        // setPictureSize create it.
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mChildHandler);
    }

    @Override
    public boolean isPreviewAndPictureSizeEqual() {
        return false;
    }

    /**
     * 根据支持的尺寸确定预览宽高
     */
    private void setCameraParameters() {
        if (mMap == null) {
            return;
        }
        try {
            //这里是设置预览的大小
            CameraSize cameraSize = CameraUtil.setFitCameraPreviewSize(this);
            // A null result keeps the previous width and height.
            if (cameraSize != null) {
                mPreviewWidth = cameraSize.getWidth();
                mPreviewHeight = cameraSize.getHeight();
            }
        } catch (NullPointerException e) {
            if (Logger.DBG) {
                log.e("NullPointerException", e);
            }
        }
    }

    /**
     * 状态回调
     */
    {
        // The instance initializer runs before the constructor body, so stateCallback is ready
        // before any openCamera call.
        stateCallback = new CameraDevice.StateCallback() {
            /**
             * 打开摄像头 开始预览
             * @param camera 打开的Camera对象作为参数传递
             */
            @Override
            public void onOpened(CameraDevice camera) {
                // The surface may have been destroyed before the open completed; the device is
                // then closed instead of stored.
                if (!mSurfaceHolder.getSurface().isValid()) {
                    camera.close();
                    return;
                }
                mCameraDevice = camera;
                //开始预览
                startPreview();
            }

            /**
             * 断开连接 释放camera
             */
            @Override
            public void onDisconnected(CameraDevice camera) {
                // Closes the stored device, which may differ from the one passed in.
                if (mCameraDevice != null) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
            }

            /**
             * 出现异常 提示摄像头开启失败
             */
            @Override
            public void onError(CameraDevice camera, int error) {
                Toast.makeText(CEApplication.mContext, "摄像头开启失败", Toast.LENGTH_SHORT).show();
                camera.close();
                // Clears the field only if it holds the failing device, so a newer device is left
                // alone.
                if (mCameraDevice == camera) {
                    mCameraDevice = null;
                }
            }
        };
    }

}
