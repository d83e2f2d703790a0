/*
 * Base for camera task controllers that turns captured frames and location fixes into stored data.
 * Each photo is wrapped in a small header and written through the native large-file wrapper, then
 * a PhotoLogBean or TrackLogBean goes to TrackWrapper.addTrackAndPhoto for buffered database
 * writes. generatePicName builds timestamped names with a wrapping counter, and every hundredth
 * name checks free storage, warning with a toast and a sound. createPictureFile creates the large
 * file through the same native wrapper.
 */
package com.autonavi.dvr.rebuild;

import android.content.Context;
import android.view.SurfaceView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.manager.MediaPlayManager;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.TrackWrapper;
import com.autonavi.dvr.rebuild.camera.CameraManager;
import com.autonavi.dvr.rebuild.inter.ILocationChange;
import com.autonavi.dvr.rebuild.model.CollectData;
import com.autonavi.dvr.utils.MapUtil;
import com.autonavi.dvr.utils.ShowSingleToastUtil;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractTaskController implements ILocationChange {
    private static final Logger log = Logger.getLogger("AbstractTaskController");
    Context context;
    protected SurfaceView mSurfaceView;
    protected CameraManager cameraManager;
    /**
     * Used only to play the low-storage prompt.
     */
    final MediaPlayManager mediaPlay;
    protected NativeInterfaceWrapper nativeInterfaceWrapper;

    public AbstractTaskController(Context context, SurfaceView cameraPreView) {
        this.context = context;
        mSurfaceView = cameraPreView;
        cameraManager = CameraManager.getInstance();
        nativeInterfaceWrapper = NativeInterfaceWrapper.getInstance();
        mediaPlay = MediaPlayManager.getInstance(context);
    }

    /**
     * Compared with StorageHelper.getSDFreeSize's result, in whatever unit that returns.
     */
    private static final int MIN_SD_SPACE = 100;
    /**
     * The space test runs only when the name counter is a multiple of this.
     */
    private static final int CHECK_SDCARD_SPACE_EVERY_100 = 100;

    /**
     * 保存照片到文件
     */
    protected boolean savePhotoDataToLargeFile(byte[] jpegData, String picFileName) {

        // A null frame is rejected before any native write, so no photo record is created.
        if (jpegData == null) {
            return false;
        }

        // The returned size is the raw JPEG length, not counting the 12-byte header added in
        // saveFile.
        long filesize = savePictureData(jpegData);
        if (filesize != -1) {
            PhotoLogBean photo = new PhotoLogBean();
            photo.filesize = filesize;
            photo.photoFileName = picFileName;
            photo.isoValue = 0;
            // The photo record goes into the same cache as track points, with a null track;
            // without a TrackWrapper the bytes stay in the file but no record is kept, and true is
            // still returned.
            TrackWrapper dbWraper = DataManager.getInstance(CEApplication.mContext).getTrackWrapper();
            if (dbWraper != null) {
                dbWraper.addTrackAndPhoto(null, photo);
            }
            return true;
        } else {
            return false;
        }

    }

    private static final int MAX_PIC_COUTN = 1000;
    /**
     * Per-instance counter for name suffixes, cycling from 1 to 999.
     */
    private int picSuffic = 0;

    /**
     * 生成照片名称
     */
    protected String generatePicName() {
        // A millisecond timestamp; the counter suffix separates names made within the same
        // millisecond.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        StringBuilder sb = new StringBuilder(sdf.format(new Date()));
        picSuffic ++;
        // The counter never stays at 1000: that call restarts it at 1, so suffixes run 1..999 and
        // the space check fires at 100, 200, ..., 900.
        if(picSuffic >= MAX_PIC_COUTN) {
            picSuffic = 1; //从1开始递增
        }
        sb.append("_").append(picSuffic).append(PIC_SUFFIX);
        checkSdcardSpace();
        return sb.toString();
    }

    /**
     * 生成文件
     */
    protected boolean createPictureFile(String fileName) {
        return nativeInterfaceWrapper.create(fileName);
    }

    /**
     * 保存照片数据
     *
     * @return 照片数据长度，失败返回-1
     */
    private long savePictureData(byte[] picData) {
        long filesize = picData.length;

        // The header offset is always 0 here; -1 from the native insert means failure, and the
        // native error string is logged.
        long offSet = saveFile(0, picData);
        if (offSet == -1) {

            log.e("C文件存储失败！offSet:"+offSet+",errLog:"+nativeInterfaceWrapper.getErrorCode());
            return -1;
        } else {
            return filesize;
        }
    }

    /**
     * 保存数据到文件中；
     */
    private long saveFile(int offset, byte[] picData) {
        // ByteBuffer writes big-endian, so each int becomes four bytes, most significant first.
        byte[] bytes = intToByteArray(offset);
        byte[] bytes2 = intToByteArray(picData.length);

        byte[] BYTE_FLAG = "@@@@".getBytes();
        // Record layout is four '@' bytes, the offset, the length, then the JPEG; a 5000-byte
        // photo becomes a 5012-byte record.
        byte[] newbyte = new byte[BYTE_FLAG.length + bytes.length + bytes2.length + picData.length];

        // 复制前面的一些信息：
        System.arraycopy(BYTE_FLAG, 0, newbyte, 0, BYTE_FLAG.length);
        System.arraycopy(bytes, 0, newbyte, BYTE_FLAG.length, bytes.length);
        System.arraycopy(bytes2, 0, newbyte, BYTE_FLAG.length + bytes.length, bytes2.length);
        System.arraycopy(picData, 0, newbyte, BYTE_FLAG.length + bytes.length + bytes2.length, picData.length);
        // The native result is passed back unchanged, and savePictureData only tests it for -1.
        return nativeInterfaceWrapper.insertFile(newbyte, newbyte.length);
    }

    /**
     * int数据转换为byte数组
     */
    private byte[] intToByteArray(int a) {

        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(a);
        return buf.array();
    }

    /**
     * 检测sd卡空间；
     */
    private void checkSdcardSpace() {
        // 存储空间不足提示
        if(picSuffic % CHECK_SDCARD_SPACE_EVERY_100 == 0) {
            // When space is short the user gets both a toast and the no-space audio prompt;
            // capture itself is not stopped here.
            double freeSize = StorageHelper.getSDFreeSize(StorageHelper.getStoragePath());
            if (freeSize < MIN_SD_SPACE) {
                log.i("存储空间不足！");
                ShowSingleToastUtil.getInstance().showGlobalToast(context, context.getResources().getString(R.string.sd_insufficient));
                mediaPlay.toStartPlay(R.raw.nospacestoptravel);
            }
        }
    }

    /**
     * track日志
     */
    protected void saveTrackData(CollectData data, String picFileName, String photodateTime, int itemID) {
        // Computed once per fix; index 0 is stored as the converted longitude and index 1 as the
        // latitude.
        double[] mOffset = MapUtil.getOffset(data.getLatLng().longitude, data.getLatLng().latitude);
        TrackLogBean track = new TrackLogBean();
        track.setTime(photodateTime);
        track.setLongtitude(data.getLatLng().longitude);
        track.setLatitude(data.getLatLng().latitude);
        track.setHight(data.getLocation().getAltitude());
        track.setStartNum(itemID);
        track.setHdop(data.getLocation().getAccuracy());
        // Fix status is always written as 1, and the mesh id as empty.
        track.setFixStatus("1");
        track.setIsNewRoad(data.isNewRoad() ? "1" : "0"); //是否新路段
        track.setMeshId("");
        track.setPhotoId(picFileName);
        // The converted (GCJ-02) coordinate in degrees is scaled by 3600×1000 and truncated to
        // int. For example, 116.4 becomes 419040000. TrackWrapper divides by 1000 later.
        track.setTransLongitude((int) (mOffset[0] * 3600 * 1000));
        track.setTransLatitude((int) (mOffset[1] * 3600 * 1000));
        // Any nonzero error id, including -1, selects the stored degree as heading; only 0 uses
        // the GPS bearing.
        if (data.getErrorId() != 0) {
            track.setHeading(data.getDegree());
        } else {
            track.setHeading(data.getLocation().getBearing());
        }
        track.setIsVirtual(data.isVitual());
        track.setRoadId("" + data.getTaskid());
        track.setRoadDirection(data.getTaskDir());
        track.setSpeed(data.getLocation().getSpeed());
        // Non-positive types fall back to 11.
        if (data.getDD_Type() > 0) {
            track.setDD_Type(data.getDD_Type());
        } else {
            track.setDD_Type(11);
        }
        // Copied unless it is -1, so an id of 0 is still written.
        if (data.getErrorId() != -1L) {
            track.setErrorId(data.getErrorId());
        }
        TrackWrapper dbWraper = DataManager.getInstance(CEApplication.mContext).getTrackWrapper();
        // Without a TrackWrapper the point is not recorded.
        if (dbWraper != null) {
            dbWraper.addTrackAndPhoto(track, null);
        }
    }
    protected static final String PIC_SUFFIX = ".jpg";
}
