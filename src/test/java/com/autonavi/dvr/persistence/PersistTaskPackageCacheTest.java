package com.autonavi.dvr.persistence;

import android.content.Context;
import android.os.Looper;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.biz.TaskPackageBiz;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "My task packages" cached in TaskPackage: served on a network error, dropped after 24 hours. */
@RunWith(RobolectricTestRunner.class)
public class PersistTaskPackageCacheTest {

    private CommonWrapper wrapper;
    private TaskPackageBiz biz;
    private final List<Object> served = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        Context context = RuntimeEnvironment.getApplication();
        new File(StorageHelper.getFileUploadListPath(context)).mkdirs();
        wrapper = DataManager.getInstance(context).getCommonWrapper();
        biz = new TaskPackageBiz(context);
        TaskPackageBean pkg = new TaskPackageBean();
        pkg.setId(5);
        pkg.setName("包5");
        wrapper.insertTaskPackages(Collections.singletonList(pkg));
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    private void failRefresh() throws Exception {
        Class<?> holderType = Class.forName("com.autonavi.dvr.biz.TaskPackageBiz$ClassHolder");
        Constructor<?> constructor = holderType.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onFinish(List result, Object tag) {
                served.add(result);
            }

            @Override
            public void onError(ErrorBean errorBean, Object tag) {
                served.add(errorBean);
            }
        };
        biz.onError(new ErrorBean("offline"), constructor.newInstance(0, 1, 10, true, listener, null));
        for (int i = 0; i < 100 && served.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void freshCacheIsServedOnError() throws Exception {
        failRefresh();
        assertEquals("包5", ((TaskPackageBean) ((List) served.get(0)).get(0)).getName());
        assertTrue(served.get(1) instanceof ErrorBean);
    }

    @Test
    public void cacheOlderThanADayIsDropped() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("saveTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).getCommonDaoOpera()
                .update(TableKey.TASK_PACKAGE, values, "id = ?", new String[]{"5"});
        failRefresh();
        assertTrue(((List) served.get(0)).isEmpty());
        assertTrue(wrapper.getAllTaskPackages().isEmpty());
    }
}
