package com.autonavi.dvr.mytaskpackages;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.fragment.HomeJ9Test;
import com.autonavi.dvr.network.BackendHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/** J13 from the executing package's row in "my packages": the road network's states and its download. */
@RunWith(RobolectricTestRunner.class)
public class RoadNetworkRowJ13Test {

    private BackendHost host;
    private final AppHost app = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    static View row(Activity home) {
        ListView list = home.findViewById(R.id.inner_listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_road_network_status) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static String status(Activity home) {
        View row = row(home);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_road_network_status)).getText()
                + "|" + (row.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.btn_download)).getText() : "");
    }

    @Test
    public void aFailedDownloadOffersRetry() throws Exception {
        host = new BackendHost("openapi/getPackageInfosByUser.json", HomeJ9Test.EXECUTING);
        Activity home = HomeJ9Test.signIn(app);
        home.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        app.run(Duration.ofSeconds(2));
        AppHost.await(() -> row(home) != null);
        assertEquals("路网未下载|下载", status(home));
        row(home).findViewById(R.id.btn_download).performClick();
        AppHost.await(() -> "路网下载失败|重试".equals(status(home)));
    }
}
