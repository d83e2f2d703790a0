/*
 * Picks and applies camera preview and picture sizes and a preview FPS range through ICamera, and
 * fills a Camera2 CaptureRequest.Builder with exposure and focus modes and one metering region.
 * Each size setter first reuses a "WxH" string saved through SharedPreferencesUtil. With nothing
 * saved, it ranks the sizes found in both the preview and picture lists with getSuitableSize and
 * tries them until the camera accepts one, then does the same over the full supported list, saving
 * the accepted size. Both setters rank the same common list the same way, so when the first-ranked
 * size is accepted both times, preview and picture sizes match.
 */
package com.autonavi.dvr.rebuild.camera;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class CameraUtil {
    /**
     * Apps whose version code parses below this value clear both saved sizes before the preview
     * size is chosen.
     */
    private static final int VERSION_CODE_44 = 44;
    private static final Logger log = Logger.getLogger(CameraUtil.class.getSimpleName());

    /**
     * Exclusive lower bound of the pixel-count band getSuitableSize prefers; areas at or below it
     * only serve as a last fallback.
     */
    private static final int MIN_PREVIEW = 0x0dbba0;//900000 像素

    /**
     * Exclusive upper bound of the preferred band; areas at or above it are the second choice.
     */
    private static final int MAX_PREVIEW = 0x1312d0;//1250000 像素

    /**
     * Ranks by area (width times height): the largest size strictly inside the band wins, else the
     * smallest size at or above MAX_PREVIEW, else the largest at or below MIN_PREVIEW. Every size
     * falls into one of the three groups, so a non-empty list always yields a size and only an
     * empty list returns null. Example: 640x480 (307200), 1280x720 (921600) and 1920x1080
     * (2073600) give 1280x720; without 1280x720 the result is 1920x1080.
     */
    public static CameraSize getSuitableSize(List<CameraSize> prevSizes) {
        CameraSize bestSize = null;
        CameraSize minSize = null;
        CameraSize maxSize = null;

        for (int i = 0; i < prevSizes.size(); i++) {
            CameraSize size = prevSizes.get(i);
            if (size.getWidth() * size.getHeight() > MIN_PREVIEW && size.getWidth() * size.getHeight() < MAX_PREVIEW) {
                if (bestSize == null || bestSize.getWidth() * bestSize.getHeight() < size.getWidth() * size.getHeight()) {
                    bestSize = size;
                }
            } else if (size.getWidth() * size.getHeight() <= MIN_PREVIEW) {
                if (minSize == null || minSize.getWidth() * minSize.getHeight() < size.getWidth() * size.getHeight()) {
                    minSize = size;
                }
            } else if (size.getWidth() * size.getHeight() >= MAX_PREVIEW) {
                if (maxSize == null || maxSize.getWidth() * maxSize.getHeight() > size.getWidth() * size.getHeight()) {
                    maxSize = size;
                }
            }
        }
        // Preference order is band, then the smallest oversized size, then the largest undersized
        // one.
        if (bestSize != null) {
            return bestSize;
        } else if (maxSize != null) {
            return maxSize;
        } else if (minSize != null) {
            return minSize;
        }
        return null;
    }

    /**
     * 获取预览尺寸与拍照尺寸相同列表
     */
    private static List<CameraSize> getPreviewAndPictureSameSize(ICamera iCamera) {
        List<CameraSize> permisPreviewList = iCamera.getSupportedPreviewSizes();
        List<CameraSize> picturePreList = iCamera.getSupportedPictureSizes();
        List<CameraSize> listSame = new ArrayList<CameraSize>();
        // Nested scan matching on width and height; a preview size that matches two picture
        // entries is added twice.
        for (CameraSize pre : permisPreviewList) {
            for (CameraSize pic : picturePreList) {
                if (pre.getWidth() == pic.getWidth()
                        && pre.getHeight() == pic.getHeight()) {
                    listSame.add(pre);
                }
            }
        }
        return listSame;
    }

    /**
     * 设置合适的预览尺寸，优先使用已保存的尺寸
     *
     */
    public static CameraSize setFitCameraPreviewSize(ICamera iCamera) {
        // Returns the saved size (even if setPreviewSize rejects it), else the first searched size
        // the camera accepts, else null.
        CameraSize cameraSize = null;
        try {
            //如果版本号小于44，清空已保存的尺寸
            if (Integer.parseInt(Utils.getVersionCode()) < VERSION_CODE_44) {
                // Once the keys are cleared, the lookups below find nothing saved, so the search
                // runs and saves fresh values.
                SharedPreferencesUtil.removeCameraPreviewSize();
                SharedPreferencesUtil.removeCameraPhotoSize();
            }
            // True only when no size is saved, which is the only case in which the searches below
            // run.
            boolean sameSet = false;

            String fitCameraPreviewSize = SharedPreferencesUtil.getFixCameraPreviewSize();
            if (TextUtils.isEmpty(fitCameraPreviewSize)) {
                sameSet = true;
            } else {
                try {
                    // Saved format is width, "x", height; "1280x720" gives width 1280 and height
                    // 720.
                    String[] split = fitCameraPreviewSize.split("x");
                    int width = Integer.parseInt(split[0]);
                    int height = Integer.parseInt(split[1]);
                    cameraSize = new CameraSize(width, height);
                    try {
                        iCamera.setPreviewSize(width, height);
                    } catch (Exception e) {
                        // 设置失败时仍返回已保存的尺寸
                    }
                } catch (Exception e) {
                    // 已保存的尺寸无法解析
                }
                // If the saved string can't be parsed, cameraSize stays null while sameSet stays
                // false, so both searches are skipped and null is returned.
                if (cameraSize != null) {
                    return cameraSize;
                }
            }
            List<CameraSize> listSame = null;
            if (sameSet) {
                listSame = getPreviewAndPictureSameSize(iCamera);
            }

            // After each rejected size, that size is removed and the rest are ranked again, so the
            // loop ends either on an accepted size or on an empty list.
            while (listSame != null && listSame.size() > 0) {
                CameraSize size = getSuitableSize(listSame);
                try {
                    iCamera.setPreviewSize(size.getWidth(), size.getHeight());
                    cameraSize = new CameraSize(size.getWidth(), size.getHeight());
                    // Saved only after setPreviewSize succeeds, so later calls reuse a size this
                    // camera accepted.
                    SharedPreferencesUtil.setFixCameraPreviewSize(size.getWidth() + "x" + size.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HXP", "camera2preSize:" + size.getHeight());
                    listSame.remove(size);
                    continue;
                }
                return cameraSize;
            }
            // Reached when no common size was accepted; the same rank-and-retry loop runs over
            // every supported preview size, removing rejected entries from the list the camera
            // returned.
            if (sameSet) {
                List<CameraSize> listSize = iCamera.getSupportedPreviewSizes();
                while (listSize != null && listSize.size() > 0) {
                    CameraSize size = getSuitableSize(listSize);
                    try {
                        iCamera.setPreviewSize(size.getWidth(), size.getHeight());
                        cameraSize = new CameraSize(size.getWidth(), size.getHeight());
                        SharedPreferencesUtil.setFixCameraPreviewSize(size.getWidth() + "x" + size.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("HXP", "camera2preSize:" + size.getHeight());
                        listSize.remove(size);
                        continue;
                    }
                    return cameraSize;
                }
            }
        } catch (NullPointerException e) { // 有时候会报NullPointerException，需要做捕捉
        }
        // Null here means no size was saved or accepted, or a NullPointerException cut the search
        // short.
        return cameraSize;
    }

    /**
     * 设置合适的拍照尺寸，优先使用已保存的尺寸
     *
     */
    public static CameraSize setFitCameraPictureSize(ICamera iCamera) {
        // Same flow as setFitCameraPreviewSize, but for picture size: the saved photo-size key
        // first, then common sizes, then all supported picture sizes. The same size is returned
        // and logged when setPictureSize rejects the saved value.
        CameraSize fitCameraPreviewSize = null;
        try {

            boolean sameSet = false;

            String pictureViewSize = SharedPreferencesUtil.getFixCameraPhotoSize();
            if (TextUtils.isEmpty(pictureViewSize)) {
                sameSet = true;
            } else {
                // Only NullPointerException is caught around this block, so other failures here
                // propagate to the caller.
                String[] split = pictureViewSize.split("x");
                try {
                    int width = Integer.parseInt(split[0]);
                    int height = Integer.parseInt(split[1]);
                    fitCameraPreviewSize = new CameraSize(width, height);
                    try {
                        iCamera.setPictureSize(width, height);
                    } catch (Exception e) {
                        log.e("setFitCameraPictureSize Exception", e);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    log.e("setFitCameraPictureSize Exception", e);
                    e.printStackTrace();
                }
                if (fitCameraPreviewSize != null) {
                    return fitCameraPreviewSize;
                }
            }
            List<CameraSize> listSame = null;
            if (sameSet) {
                // Ranking the same common list as the preview setter lets both setters land on the
                // same size.
                listSame = getPreviewAndPictureSameSize(iCamera);
            }

            while (listSame != null && listSame.size() > 0) {
                CameraSize size = getSuitableSize(listSame);
                try {
                    iCamera.setPictureSize(size.getWidth(), size.getHeight());
                    fitCameraPreviewSize = new CameraSize(size.getWidth(), size.getHeight());
                    // Written under the photo-size key, separate from the preview key.
                    SharedPreferencesUtil.setFixCameraPhotoSize(size.getWidth() + "x" + size.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HXP", "cameraPictureSize:" + size.getHeight());
                    listSame.remove(size);
                    continue;
                }
                return fitCameraPreviewSize;
            }
            if (sameSet) {
                // Fallback over every supported picture size, retried the same way as the
                // common-size loop.
                List<CameraSize> listSize = iCamera.getSupportedPictureSizes();
                while (listSize != null && listSize.size() > 0) {
                    CameraSize size = getSuitableSize(listSize);
                    try {
                        iCamera.setPictureSize(size.getWidth(), size.getHeight());
                        fitCameraPreviewSize = new CameraSize(size.getWidth(), size.getHeight());
                        SharedPreferencesUtil.setFixCameraPhotoSize(size.getWidth() + "x" + size.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("HXP", "cameraPictureSize:" + size.getHeight());
                        listSize.remove(size);
                        continue;
                    }
                    return fitCameraPreviewSize;
                }
            }
        } catch (NullPointerException e) { // 有时候会报NullPointerException，需要做捕捉
        }
        return fitCameraPreviewSize;
    }

    /**
     * 选择上下限之和最小的预览帧率范围
     *
     * @param iCamera 相机
     */
    public static void setPreviewFPSRange(ICamera iCamera) {
        // Picks the range whose two bounds add up to the least. The first entry is the starting
        // choice without any check, and later entries qualify only when both bounds are positive.
        // Example: [15,30], [7,30], [30,30] have sums 45, 37 and 60, so [7,30] is applied. A null
        // or empty list leaves the camera untouched.
        List<int[]> fpsList = iCamera.getSupportedPreviewFpsRange();
        int[] maxFPS = {0, 0};
        if (fpsList != null) {
            int size = fpsList.size();
            if (fpsList != null && size > 0) {
                maxFPS = fpsList.get(0);
                for (int i = 1; i < size; i++) {
                    int max = fpsList.get(i)[0];
                    int min = fpsList.get(i)[1];
                    // A strict comparison keeps the earlier entry when two sums tie.
                    if (max > 0 && min > 0 && (maxFPS[0] + maxFPS[1] > max + min)) {
                        maxFPS = fpsList.get(i);
                    }
                }
                iCamera.setPreviewFpsRange(maxFPS);
            }
        }
    }

    private static boolean checkCameraAutoExposureMode(CameraCharacteristics characteristics, int autoMode) {
        // True only if the camera lists the requested AE mode; a null or empty list counts as
        // unsupported.
        int[] autoModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        if (autoModes == null ||
                autoModes.length == 0) {
            return false;
        }
        boolean checkPassed = false;
        for (int mode : autoModes) {
            if (mode == autoMode) {
                checkPassed = true;
                break;
            }
        }
        return checkPassed;
    }

    private static boolean checkCameraAutoFocusMode(CameraCharacteristics characteristics, int autoMode) {
        // Same check as for exposure, against the AF mode list.
        int[] autoModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (autoModes == null ||
                autoModes.length == 0) {
            return false;
        }
        boolean checkPassed = false;
        for (int mode : autoModes) {
            if (mode == autoMode) {
                checkPassed = true;
                break;
            }
        }
        return checkPassed;
    }

    private static Boolean checkCameraExposureRegion(CameraCharacteristics characteristics) {
        boolean ret = false;
        // True when the camera allows at least one AE metering region.
        Integer maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);

        ret = maxRegions.intValue() > 0;

        return ret;
    }

    private static Boolean checkCameraFocusRegion(CameraCharacteristics characteristics) {
        boolean ret = false;
        // True when the camera allows at least one AF metering region.
        Integer maxRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);

        ret = maxRegions.intValue() > 0;

        return ret;
    }

    /**
     * Builds one full-weight rectangle covering 70% to 90% of the pixel-array width and 30% to 50%
     * of its height.
     */
    public static MeteringRectangle[] getCameraFocusRegions(CameraCharacteristics characteristics){
        // get camera view size.
        android.util.Size size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        log.i("camera view size.getWidth()--->"+size.getWidth()+",size.getHeight()--->"+ size.getHeight());

        Point startPoint = new Point();
        // For a 4000x3000 array, the start is (2800, 900) and the size is 800x600.
        startPoint.set((int)(size.getWidth() * 0.7), (int)(size.getHeight() * 0.3));

        android.util.Size size2 = new android.util.Size((int)(size.getWidth() * 0.2), (int)(size.getHeight() * 0.2));

        MeteringRectangle[] finalCameraFocusRegions = new MeteringRectangle[1];
        finalCameraFocusRegions[0] = new MeteringRectangle(startPoint, size2, MeteringRectangle.METERING_WEIGHT_MAX);

        return finalCameraFocusRegions;
    }

    /**
     * The AE and AF settings are applied independently: each is set only when the mode is listed
     * and the matching region count check passes, and otherwise it is logged and left unchanged.
     */
    public static void setCameraAutoMode(CameraCharacteristics characteristics, CaptureRequest.Builder requestBuilder) {
        // cancel any running auto-focus trigger.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);

        // The same array is shared by the AE and AF region keys.
        MeteringRectangle[] meteringRect = getCameraFocusRegions(characteristics);
        if (checkCameraAutoExposureMode(characteristics, CameraMetadata.CONTROL_AE_MODE_ON) &&
                checkCameraExposureRegion(characteristics)) {
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRect);
            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
        } else {
            log.i("checkCameraExposureRegion failed!");
        }

        if (checkCameraAutoFocusMode(characteristics, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO) &&
                checkCameraFocusRegion(characteristics)) {
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRect);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
        } else {
            log.i("checkCameraFocusRegion failed!");
        }

        // trigger auto-focus to scan.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
    }

}
