package com.autonavi.dvr.mytaskpackages;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.fragment.HomeJ9Test;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.DataCacheManager;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.utils.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13 from the executing package's row in "my packages": the road network's states and its download. */
@RunWith(RobolectricTestRunner.class)
public class RoadNetworkRowJ13Test {

    private BackendHost host;
    private final AppHost app = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
        PersistTestSupport.resetStores();
    }

    /** The executing row whose package name is given (the first one for null). */
    public static View row(Activity home, String name) {
        ListView list = home.findViewById(R.id.inner_listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_road_network_status) != null && (name == null
                    || name.equals(((TextView) row.findViewById(R.id.tv_task_name)).getText().toString()))) {
                return row;
            }
        }
        return null;
    }

    static View row(Activity home) {
        return row(home, null);
    }

    static String status(Activity home) {
        return status(home, null);
    }

    public static String status(Activity home, String name) {
        View row = row(home, name);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_road_network_status)).getText()
                + "|" + (row.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.btn_download)).getText() : "");
    }

    @Test
    public void theDownloadUnpacksThePackagesRoadDb() throws Exception {
        PersistTestSupport.resetStores();
        host = BackendHost.sample();
        Path zip = host.data.resolve("roadnet/5002.zip");
        byte[] roadNetwork = Files.readAllBytes(zip);
        Files.delete(zip);
        Activity home = HomeJ9Test.signIn(app);
        home.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        app.run(Duration.ofSeconds(2));
        AppHost.await(() -> "路网未下载|下载".equals(status(home, "东四十条包")));
        row(home, "东四十条包").findViewById(R.id.btn_download).performClick();
        AppHost.await(() -> "路网下载失败|重试".equals(status(home, "东四十条包")));
        Files.write(zip, roadNetwork);
        row(home, "东四十条包").findViewById(R.id.btn_download).performClick();
        AppHost.await(() -> "路网已下载|".equals(status(home, "东四十条包")));
        assertTrue(FileUtil.isPackageRoadExist("5002", home));
        DataCacheManager.getInstance(home).initRoadDB("5002");
        assertTrue(DataManager.getInstance(home).getRoadWrapper().isOpenedRoad("5002"));
        assertEquals(2, DataManager.getInstance(home).getRoadWrapper().getRoadByNode(9000012L, 0, 99, "5002").size());
        // the unpacked zip is closed, not only deleted (its descriptors are Linux's /proc/self/fd links)
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            assertTrue(open.noneMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().contains("5002.zip");
                } catch (IOException gone) {
                    return false;
                }
            }));
        }
    }
}
