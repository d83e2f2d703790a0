/* Stand-in for the AMap map SDK (not available). No tiles or GL overlays are drawn: it keeps the
   camera, the overlays and the listeners, and fires the listeners on the main looper the way the
   callers rely on (map loaded once after creation, camera changes after each move, taps on markers
   and on the map). Positions use the plain linear projection of Projection. */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NavigateArrow;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Camera moves farther than this (degrees) from the GL reference point move the reference. */
    private static final double REFERENCE_RANGE = 1.0;
    private static final float MIN_ZOOM = 3f;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Object> overlays = new CopyOnWriteArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f, 0f, 0f);
    private LatLng reference = camera.target;
    private float maxZoom = 20f;
    private boolean loaded;
    private boolean cameraEventPending;
    private boolean myLocationEnabled;
    private boolean buildingsShown = true;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    private OnMapLoadedListener onMapLoadedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapTouchListener onMapTouchListener;
    private InfoWindowAdapter infoWindowAdapter;
    private CustomRenderer customRenderer;

    AMap(View view) {
        this.view = view;
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                OnMapLoadedListener listener = onMapLoadedListener;
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setCustomRenderer(CustomRenderer renderer) {
        customRenderer = renderer;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    public boolean isMapLoaded() {
        return loaded;
    }

    public synchronized CameraPosition getCameraPosition() {
        return camera;
    }

    public synchronized Projection getProjection() {
        return new Projection(camera, reference, viewWidth(), viewHeight());
    }

    public void moveCamera(CameraUpdate update) {
        applyCamera(update);
        fireCameraChange(true);
    }

    /** The move is applied at once; the callback is told when the change events have gone out. */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setMaxZoomLevel(float zoom) {
        synchronized (this) {
            maxZoom = zoom;
        }
        if (camera.zoom > zoom) {
            moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    public float getMaxZoomLevel() {
        return maxZoom;
    }

    public void showBuildings(boolean show) {
        buildingsShown = show;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        overlays.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        overlays.add(polygon);
        return polygon;
    }

    public NavigateArrow addNavigateArrow(NavigateArrowOptions options) {
        NavigateArrow arrow = new NavigateArrow(this, options);
        overlays.add(arrow);
        return arrow;
    }

    /** The overlays now on the map (markers, polygons, arrows). */
    public List<Object> getOverlays() {
        return new CopyOnWriteArrayList<>(overlays);
    }

    /** Called by an overlay's remove(). */
    public void removeOverlay(Object overlay) {
        overlays.remove(overlay);
    }

    /** Called by Marker.showInfoWindow(): the window comes from the adapter, as in the SDK. */
    public void renderInfoWindow(Marker marker) {
        InfoWindowAdapter adapter = infoWindowAdapter;
        if (adapter != null && adapter.getInfoWindow(marker) == null) {
            adapter.getInfoContents(marker);
        }
    }

    /** Orthographic projection of the view's extent in GL units. */
    public synchronized float[] getProjectionMatrix() {
        float halfW = viewWidth() * glPerPixel() / 2f;
        float halfH = viewHeight() * glPerPixel() / 2f;
        float[] m = new float[16];
        Matrix.orthoM(m, 0, -halfW, halfW, -halfH, halfH, -1000f, 1000f);
        return m;
    }

    /** Moves the camera target to the GL origin. */
    public synchronized float[] getViewMatrix() {
        android.graphics.PointF center = getProjection().toOpenGLLocation(camera.target);
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, -center.x, -center.y, 0f);
        return m;
    }

    /** Nothing is drawn by this stand-in, so a redraw request has nothing to do. */
    public void runOnDrawFrame() {
    }

    public void getMapScreenShot(final OnMapScreenShotListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bitmap.createBitmap(viewWidth(), viewHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                listener.onMapScreenShot(bitmap);
            }
        });
    }

    /** Touches on the map view: the touch listener, drags pan the camera, taps hit a marker or the map. */
    boolean onTouchEvent(MotionEvent event) {
        OnMapTouchListener touchListener = onMapTouchListener;
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
        float slop = 8 * view.getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
                    dragging = true;
                    Point target = getProjection().toScreenLocation(camera.target);
                    target.offset(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                    applyCamera(CameraUpdateFactory.changeLatLng(getProjection().fromScreenLocation(target)));
                    fireCameraChange(false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    fireCameraChange(true);
                } else {
                    tap(event.getX(), event.getY(), 24 * view.getResources().getDisplayMetrics().density);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void tap(float x, float y, float radius) {
        Projection projection = getProjection();
        Marker hit = null;
        double best = radius;
        for (Object overlay : overlays) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                if (marker.getPosition() == null || !marker.isVisible() || !marker.isClickable()) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                double d = Math.hypot(p.x - x, p.y - y);
                if (d <= best) {
                    best = d;
                    hit = marker;
                }
            }
        }
        if (hit != null) {
            OnMarkerClickListener listener = onMarkerClickListener;
            if (listener == null || !listener.onMarkerClick(hit)) {
                hit.showInfoWindow();
            }
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    private void applyCamera(CameraUpdate update) {
        boolean referenceMoved;
        synchronized (this) {
            LatLng target = camera.target;
            float zoom = camera.zoom;
            if (update.bounds != null) {
                LatLngBounds b = update.bounds;
                target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                        (b.southwest.longitude + b.northeast.longitude) / 2);
                double spanLng = Math.max(b.northeast.longitude - b.southwest.longitude, 1e-9);
                double spanLat = Math.max(b.northeast.latitude - b.southwest.latitude, 1e-9);
                double w = Math.max(viewWidth() - 2 * update.padding, 1);
                double h = Math.max(viewHeight() - 2 * update.padding, 1);
                zoom = (float) Math.min(log2(w * 360 / (256 * spanLng)), log2(h * 360 / (256 * spanLat)));
            }
            if (update.target != null) {
                target = update.target;
            }
            if (update.zoom != null) {
                zoom = update.zoom;
            }
            zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, zoom));
            camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
            referenceMoved = Math.abs(target.latitude - reference.latitude) > REFERENCE_RANGE
                    || Math.abs(target.longitude - reference.longitude) > REFERENCE_RANGE;
            if (referenceMoved) {
                reference = target;
            }
        }
        CustomRenderer renderer = customRenderer;
        if (referenceMoved && renderer != null) {
            renderer.OnMapReferencechanged();
        }
    }

    /** Camera listeners hear of moves on the main looper; moves made before it runs are told once. */
    private void fireCameraChange(final boolean finished) {
        if (!finished) {
            OnCameraChangeListener listener = onCameraChangeListener;
            if (listener != null) {
                listener.onCameraChange(getCameraPosition());
            }
            return;
        }
        synchronized (this) {
            if (cameraEventPending) {
                return;
            }
            cameraEventPending = true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AMap.this) {
                    cameraEventPending = false;
                }
                CameraPosition position = getCameraPosition();
                OnCameraChangeListener listener = onCameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private float glPerPixel() {
        return (float) Math.pow(2, 20 - camera.zoom);
    }

    private int viewWidth() {
        if (view.getWidth() > 0) {
            return view.getWidth();
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, 1);
    }

    private int viewHeight() {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        return Math.max(dm.heightPixels, 1);
    }
}
