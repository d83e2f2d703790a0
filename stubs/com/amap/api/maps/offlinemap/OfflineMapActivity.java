/* Stand-in for the AMap map SDK (not available): the SDK's offline-map screen, here an empty page
   with a title, since no offline map data exists without the SDK. */
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText("Offline map");
        setContentView(title);
    }
}
