/* Stand-in for the AMap map SDK (not available): a GL renderer drawn over the map. */
package com.amap.api.maps;

import android.opengl.GLSurfaceView;

public interface CustomRenderer extends GLSurfaceView.Renderer {
    void OnMapReferencechanged();
}
