package com.autonavi.dvr.persistence;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.bean.MessageBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.bean.errorreport.TaskErrorBean;
import com.autonavi.dvr.bean.task.OfflineInfoBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shared local DB: created, upgraded from an old file, and round-tripping each table. */
@RunWith(RobolectricTestRunner.class)
public class PersistCommonDbTest {

    private Context context;
    private String dbFile;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        context = RuntimeEnvironment.getApplication();
        String folder = StorageHelper.getFileUploadListPath(context);
        new File(folder).mkdirs();
        dbFile = folder + "db_local.db";
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    private CommonWrapper wrapper() {
        return DataManager.getInstance(context).getCommonWrapper();
    }

    @Test
    public void eachTableRoundTrips() {
        CommonWrapper wrapper = wrapper();
        long bigId = 12345678901L;

        TaskDataBean task = new TaskDataBean();
        task.setRoadId(bigId);
        task.setTaskDir(2);
        task.setMileage(1.25);
        OfflineInfoBean offline = new OfflineInfoBean();
        offline.setPid(7);
        offline.setVersion(3);
        offline.setTaskList(Collections.singletonList(task));
        assertTrue(wrapper.insertOfflineData(offline));
        List<TaskDataBean> tasks = wrapper.getOfflineData(7);
        assertEquals(1, tasks.size());
        assertEquals(bigId, tasks.get(0).getRoadId());
        assertEquals(3, tasks.get(0).getVersion());

        assertTrue(wrapper.addOfflineLockDomain(new TaskLockBean(bigId, 1, 2, 1, 7)) > 0);
        assertEquals(2, wrapper.getTaskLockByPid(7).get(String.valueOf(bigId)).getTaskClass());

        assertTrue(wrapper.addErrorTasks(Collections.singletonList(new TaskErrorBean(bigId, 1, 0, 7))));
        assertEquals(7, wrapper.selectErrorTasks().get(bigId + "|1").getTaskPid());

        assertTrue(wrapper.addErrorNodes(Collections.singletonList(new ErrorNodeBean(99, 1, 116.4, 39.9, 7))));
        assertEquals(39.9, wrapper.getErrorNodes(new long[]{7}).get("99").getLatitude(), 1e-9);

        TrackUploadBean upload = new TrackUploadBean();
        upload.setFileName("/tmp/track1");
        upload.setUploadStateFlag("0");
        upload.setUserName("u1");
        upload.setTaskPid("7");
        upload.setPointNum(42);
        assertTrue(wrapper.addUploadStateData(upload));
        TrackUploadBean stored = wrapper.selectUnUploadList("u1").get(0);
        assertEquals("/tmp/track1", stored.getFileName());
        assertEquals(42, wrapper.selectdateUploadstatewithID2(stored.getId()).getPointNum());

        MessageBean message = new MessageBean();
        message.setTitle("t");
        message.setText("hello");
        message.setUserid("u1");
        assertTrue(wrapper.insertMessage(message));
        assertEquals("hello", wrapper.queryAllMessage("u1").get(0).getText());

        TaskPackageBean pkg = new TaskPackageBean();
        pkg.setId(bigId);
        pkg.setName("包1");
        pkg.setXys(new double[]{417600, 143640, 417700.5, 143700});
        pkg.setAdcodes(Arrays.asList("110105"));
        pkg.setUnreadImageCount(5);
        assertTrue(wrapper.insertTaskPackages(Collections.singletonList(pkg)));
        assertTrue(wrapper.updateTaskPackageById(bigId));
        TaskPackageBean read = wrapper.getAllTaskPackages().get(0);
        assertEquals(bigId, read.getId());
        assertEquals("包1", read.getName());
        assertEquals(417700.5, read.getXys()[2], 0);
        assertEquals("110100", read.getAdcodes().get(0).getCityCode());
        assertEquals(0, read.getUnreadImageCount());
        assertTrue(read.getSaveTime() > 0);
    }

    @Test
    public void versionOneFileIsUpgraded() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        old.execSQL("CREATE TABLE TrackUpload( _id INTEGER PRIMARY KEY AUTOINCREMENT,fileName TEXT,uploadStateFlag TEXT,"
                + "macAddress TEXT,userName TEXT,isSelect INTEGER,mCurrentFileSize INTEGER,mTotalFileSize INTEGER,"
                + "totaleMileage REAL,invalReason TEXT,outDateString TEXT,taskPid TEXT,value0 TEXT,value1 TEXT,"
                + "value2 TEXT,value3 TEXT,pointNum INTEGER,photoNum INTEGER)");
        old.execSQL("INSERT INTO TrackUpload (fileName, uploadStateFlag, userName) VALUES ('/tmp/old', '0', 'u1')");
        old.execSQL("CREATE TABLE TaskPackage(id Long, name VARCHAR(255))");
        old.setVersion(1);
        old.close();

        assertEquals("/tmp/old", wrapper().selectUnUploadList("u1").get(0).getFileName());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(12, db.getVersion());
        Cursor sql = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = 'TrackUpload'", null);
        sql.moveToFirst();
        assertTrue(sql.getString(0).contains("mCurrentFileSize Long"));
        Cursor columns = db.rawQuery("SELECT collectContentDesc, unreadImageCount FROM TaskPackage", null);
        assertEquals(2, columns.getColumnCount());
        sql.close();
        columns.close();
        db.close();
    }
}
