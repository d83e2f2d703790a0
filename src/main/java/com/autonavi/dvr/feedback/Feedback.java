/*
 * Shows a small draggable floating icon over other windows; tapping it takes a screenshot of the
 * host Activity, optionally laid over a map snapshot, saves it under the configured folder and
 * opens the feedback screen. The static init call and the setters hold settings shared by every
 * instance. loadView adds the icon and binds the upload service, and it must run before
 * removeView. The feedback screen later calls submit, which uploads the saved image through the
 * service connection, fills a message bean with user, device, location and offline data, posts it
 * as JSON on a small worker pool and reports the result through Callback.
 */
package com.autonavi.dvr.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.FeedbackActivity;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.feedback.bean.FeedbackMessageBean;
import com.autonavi.dvr.feedback.bean.FeedbackUserBean;
import com.autonavi.dvr.feedback.bean.LocationBean;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadService;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadServiceConnection;
import com.autonavi.dvr.utils.NetUtil;
import com.autonavi.dvr.utils.Pix2Dip;
import com.autonavi.dvr.view.CommonLoadingDialog;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

/**
 * CE反馈系统
 *
 */
public class Feedback implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Cast to Activity when capturing the screen and measuring the visible frame, so it must be an
     * Activity context; it is also used to start the feedback screen and to bind the upload
     * service.
     */
    Context mContext;
    private WindowManager windowManager;
    /**
     * Filled once in loadView; its width sets the right snap edge and its height sets the starting
     * vertical position.
     */
    DisplayMetrics displayMetrics;

    private FeedbackView mFeedbackView;

    /**
     * The static fields below are shared by every instance. init sets the first group, and the
     * user is built from stored preferences on the first tap when init left it null.
     */
    private static Drawable mIcon;
    static String mUrl;
    static FeedbackUserBean mUser;
    static String mPicSavePath;
    private static String mOssDir;
    private static int mVersionCode;
    private static String mVersionName;
    private static String mDeviceId;
    private static String mUserAgent;
    /**
     * Offline data and the track file are static even though two of them are set through an
     * instance method, so a new instance still reports values given to an earlier one.
     */
    private static List<Long> mOfflineTaskData;
    private static String[] mOfflineCityRoads;
    private static String mCurrenTrackFile;

    private AMap mAMap;
    /**
     * Map offset in dp; it is multiplied by screen density when the map snapshot is drawn into the
     * composite.
     */
    int mMarginTop;

    /**
     * Created on the first submit, then shut down and cleared in removeView, so a later submit
     * creates a new pool.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    private Intent serviceIntent;
    private OssUploadServiceConnection serviceConnection;
    /**
     * Name of the latest screenshot, set on each tap and read by submit to pick the image to
     * upload and to build the screenshot URL.
     */
    String picName;

    /**
     * 是否为Android 5.0/5.1
     */
    private boolean isAndroidLOLLIPOP() {
        // Only API 21 and 22 get TYPE_TOAST. Other levels below 26 get TYPE_PHONE, and 26 and up get
        // TYPE_APPLICATION_OVERLAY.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Must run before the first tap or submit, because the icon, save path, upload folder and post
     * URL are read only from these statics. Calling it again overwrites the values for all
     * instances.
     */
    public static void init(Drawable icon, String url, FeedbackUserBean user, String picSavePath, String ossDir,
        int versionCode, String versionName, String deviceId, String userAgent) {
        mIcon = icon;
        mUrl = url;
        mUser = user;
        mPicSavePath = picSavePath;
        mOssDir = ossDir;
        mVersionCode = versionCode;
        mVersionName = versionName;
        mDeviceId = deviceId;
        mUserAgent = userAgent;
    }

    public Feedback(Context context) {
        mContext = context;
    }

    public void loadView() {
        windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (isAndroidLOLLIPOP()) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so key input and touches outside the icon still reach
        // the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // The icon window is a square 36 dp on each side, converted to pixels.
        params.height = params.width = Pix2Dip.dip2px(CEApplication.mContext, 36.0F);

        mFeedbackView = new FeedbackView(mContext, windowManager);
        mFeedbackView.setImageDrawable(mIcon);
        mFeedbackView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The loading dialog stays up while the capture runs and is dismissed in the
                    // capture callback before the feedback screen starts.
                    final CommonLoadingDialog dialog =
                        new CommonLoadingDialog(mContext, R.style.custom_chry_dlg, -2, 70);
                    dialog.prepareLoadingDialog("正在截图...");
                    dialog.showDelay();

                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    Date date = new Date();
                    // When init left no user, one is built from stored login values; a login style
                    // of 1 picks the first source label and any other value picks the second.
                    if (mUser == null) {
                        String id = SharedPreferencesUtil.getValueWithKey("user_info_id");
                        String username = SharedPreferencesUtil.getValueWithKey("userinfo_username");
                        int type = SharedPreferencesUtil.getIntValue("login_style");
                        mUser = new FeedbackUserBean(id, username, type == 1
                            ? "Amap" : "Taobao");
                    }
                    // The file name is the user name plus a timestamp, so a user named abc tapping
                    // at 14:05:09 gets abc_yyyyMMdd_140509.png with that day's date. Two taps in
                    // the same second reuse the name, and saveBitmap deletes the older file.
                    picName = mUser.name + "_" + df.format(date) + ".png";
                    captureScreenAndSave(picName, new Callback() {
                        @Override
                        public void onFinish(boolean success) {
                            dialog.dismiss();

                            Intent intent = new Intent(mContext, FeedbackActivity.class);
                            // The feedback screen receives this instance through a static setter
                            // rather than the intent, so it can later call submit on it.
                            FeedbackActivity.setFeedback(Feedback.this);
                            mContext.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mFeedbackView.setFloatViewParamsListener(new FeedbackView.FloatViewParamsListener() {
            @Override
            public int getTitleHeight() {
                return getStatusBarHeight();
            }

            @Override
            public int getWidth() {
                // Right snap position. For example, a 1080 px wide screen gives 935, so an icon
                // released with x below 467 snaps to 15 and otherwise to 935.
                return (displayMetrics.widthPixels - 145);
            }

            @Override
            public WindowManager.LayoutParams getLayoutParams() {
                // The drag code writes x and y into this same params object, which is also the one
                // passed to addView.
                return params;
            }
        });

        // If the window cannot be added, addView throws out of loadView, and the service below is
        // never bound.
        windowManager.addView(mFeedbackView, params);
        // 更新浮动窗口位置参数
        updateView();

        serviceIntent = new Intent(mContext, OssUploadService.class);
        serviceConnection = new OssUploadServiceConnection();
        // The connection bound here is what submit uses to upload the screenshot; removeView
        // unbinds it and stops the service.
        mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setMap(AMap map, int marginTop) {
        mAMap = map;
        mMarginTop = marginTop;
    }

    public static void setCurrenTrackFile(String file) {
        mCurrenTrackFile = file;
    }

    public void setOfflineData(String[] cityRoads, List<Long> offlineTaskData) {
        mOfflineCityRoads = cityRoads != null ? cityRoads : null;
        mOfflineTaskData = offlineTaskData != null ? offlineTaskData : null;
    }

    /**
     * Needs a user, set by init or by the first tap, because the user name is read here to build
     * the upload folder URL. The upload call runs on the calling thread and returns a log name
     * joined to the same folder. With no connection or no screenshot name, the log name stays
     * empty and the log URL is just the folder.
     */
    public void submit(final int type, final String desc, final Callback callback) {
        Date date = new Date();
        SimpleDateFormat oDf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The folder is the fixed prefix plus upload folder, user name and current day, so the
        // screenshot and log URLs share one folder per user per day.
        String str =
            "http://cn-hangzhou.oss.aliyun-inc.com/rbimg/" + mOssDir + "/" + mUser.name + "/" + oDf.format(date) + "/";

        String logName = "";
        if (null != serviceConnection && !TextUtils.isEmpty(picName)) {
            logName = serviceConnection.uploadFeedbackImage(mPicSavePath + picName, picName);
        }

        final FeedbackMessageBean bean = new FeedbackMessageBean();
        bean.setUser(mUser);
        bean.setDesc(desc);
        bean.setScreenshotUrl(str + picName);
        bean.setLogUrl(str + logName);
        bean.setDate(dateFormat.format(date));
        bean.setNetwork(NetUtil.getNetworkType(mContext));
        bean.setVersionCode(mVersionCode);
        bean.setVersionName(mVersionName);
        bean.setDeviceId(mDeviceId);
        bean.setUserAgent(mUserAgent);
        // Location is added only when the map location source has a last fix; its time uses the
        // same format as the submit date.
        Location lastLocation = CeLocationFactory.createLocation(LocationType.AMAP).getLastLocation();
        if (lastLocation != null) {
            bean.setLocation(new LocationBean(lastLocation.getLongitude(), lastLocation.getLatitude(),
                dateFormat.format(new Date(lastLocation.getTime()))));
        }
        bean.setOfflineCityRoads(mOfflineCityRoads);
        bean.setOfflineTaskData(mOfflineTaskData);
        bean.setCurrentTrackFile(mCurrenTrackFile);
        bean.setType(type);

        // The pool is created on first use. It has two threads, a queue of two, and discard-oldest. With
        // four requests pending, a fifth drops the oldest queued one, and that one's callback
        // never runs.
        if (threadPoolExecutor == null) {
            ThreadFactory threadFactory = new ThreadFactoryBuilder().setName("Feedback_Thread").build();
            threadPoolExecutor =
                new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(2), threadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // serializeNulls keeps unset fields, such as a missing location, as explicit nulls
                // in the JSON.
                String json = new GsonBuilder().serializeNulls().create().toJson(bean, FeedbackMessageBean.class);
                boolean success = HttpRequest.post(json, mUrl);
                // The callback runs on the pool thread, not the main thread, so a caller that
                // touches views has to switch threads.
                callback.onFinish(success);
            }
        });
    }

    /**
     * Needs an Activity context. It grabs the decor view's drawing cache cropped to the visible
     * frame, which drops the band above the frame's top. With a map set, the callback fires later,
     * when the map snapshot arrives and the composite is saved; without a map it saves and calls
     * back at once. The returned bitmap is the plain UI crop in both cases, not the composite.
     */
    final Bitmap captureScreenAndSave(final String picName, final Callback callback) {
        View rootView = ((Activity) mContext).getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        final Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache(), 0, rect.top, rect.width(), rect.height());
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(false);

        if (mAMap != null) {
            mAMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                @Override
                public void onMapScreenShot(Bitmap mapBitmap) {
                    Bitmap newBitmap =
                        Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                    Canvas canvas = new Canvas(newBitmap);
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The map is drawn at the margin converted to pixels, so a 48 dp margin at
                    // density 3 starts the map 144 px down.
                    canvas.drawBitmap(mapBitmap, 0, mMarginTop * dm.density, null);
                    // The UI is drawn last, after the color helper is given black as the source
                    // color and transparent as the target, so the map drawn below shows through
                    // where black was.
                    canvas.drawBitmap(getTransparentBitmap(bitmap), 0, 0, null);

                    saveBitmap(mPicSavePath, picName, newBitmap);
                    callback.onFinish(true);
                }

                @Override
                public void onMapScreenShot(Bitmap mapBitmap, int state) {
                }
            });
        } else {
            saveBitmap(mPicSavePath, picName, bitmap);
            callback.onFinish(true);
        }
        return bitmap;
    }

    static Bitmap getTransparentBitmap(Bitmap sourceBitmap) {
        ChangeColorUtils colorUtils = new ChangeColorUtils();
        return colorUtils.changeColor(sourceBitmap, Color.BLACK, Color.TRANSPARENT, 1,
            ChangeColorUtils.SINGLE_WAVE);
    }

    /**
     * Uses the top of the Activity's visible display frame as the title height that the touch code
     * subtracts from raw Y.
     */
    final int getStatusBarHeight() {
        Rect outRect = new Rect();
        ((Activity) mContext).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        return outRect.top;
    }

    private void updateView() {
        // Reads back the params given to addView, so it must run after the view has been added.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mFeedbackView.getLayoutParams();
        params.x = 15;
        // Starts 15 px from the left and 50 px below mid-screen, so a 1920 px tall display gives y
        // 1010.
        params.y = displayMetrics.heightPixels / 2 + 50;
        windowManager.updateViewLayout(mFeedbackView, params);
    }

    /**
     * Assumes loadView ran. It removes the icon, then unbinds and stops the upload service.
     * Submissions already queued still run after shutdown, and a later submit builds a new pool.
     */
    public void removeView() {
        windowManager.removeViewImmediate(mFeedbackView);
        mContext.unbindService(serviceConnection);
        mContext.stopService(serviceIntent);
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
    }

    final void saveBitmap(String picPath, String picName, Bitmap bitmap) {
        File path = new File(picPath);
        // Creates only the last folder level; if a parent is missing, opening the stream throws,
        // and the exception is only printed.
        if (!path.isDirectory()) {
            path.mkdir();
        }
        File picFile = new File(picPath, picName);
        // An existing file with the same name is deleted first, so a repeated name overwrites it.
        if (picFile.exists()) {
            picFile.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);

            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the end of a capture or a submit; the capture path always passes true.
     */
    public interface Callback {
        void onFinish(boolean success);
    }
}
