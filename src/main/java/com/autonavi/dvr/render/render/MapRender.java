/*
 * Wraps an AMap MapView. The constructor hides zoom controls, installs a PolylineRenderer as the
 * custom renderer and registers this object for map-loaded, camera, click and info-window events;
 * when a location type is given it also subscribes to a location source. Markers and polygons are
 * kept in ArrayMaps keyed by caller ids so they can be restyled or removed later. Each location
 * fix moves a location marker, can pan the camera, points an arrow with a distance label at the
 * nearest target, and works out which polygon contains the fix. Camera events go to the renderer
 * and to MapListener, and onDestroy detaches from the location source.
 */
package com.autonavi.dvr.render.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NavigateArrow;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.location.CeLocation;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.location.OnLocationChangeListener;
import com.autonavi.dvr.render.listener.LocationListener;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.listener.PolygonChangeListener;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.task.manager.Rect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MapRender
        implements AMap.InfoWindowAdapter, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, OnLocationChangeListener {

    private static final Logger log = Logger.getLogger(MapRender.class.getSimpleName());
    private CeLocation ceLocation;
    private PolylineRenderer polylineRenderer;
    /**
     * Starts false and is set by the first polygonChange; it selects onLocationLoaded for the
     * first fix and onLocationChange for later ones. It starts true when there is no location
     * type.
     */
    private boolean isFirstLocated;
    /**
     * Created lazily by setNavigateArrow and reused; removeNavigateArrow sets it back to null so
     * the next fix makes a new one.
     */
    private NavigateArrow mNavigateArrow;
    private List<LatLng> mTargetLocations;
    private Marker mLocationMarker;                                                         //定位标记
    private ArrayMap<Long, Marker> mMarkers = new ArrayMap<>();                             //标记集合
    private ArrayMap<Long, Polygon> mPolygons = new ArrayMap<>();                           //多边形集合
    private Context mContext;
    private MapView mMapView;
    /**
     * Multiple of the view's size used by getRectMap to widen the area reported to MapListener.
     */
    private int mRectScale;
    private boolean isFollowLocation;
    /**
     * -1 until the first fix is checked, then 0 when the fix is outside every polygon, otherwise
     * the id of the polygon holding it.
     */
    private long mIdInPolygon = -1; //尚未判断所在多边形
    private MapListener mMapListener;
    private LocationListener mLocationListener;
    private AMap.OnMarkerClickListener mOnMarkerClickListener;


    public MapRender(Context context, MapView mapView, LocationType type) {
        // Default widening factor is 3, so the reported area is three view widths by three view
        // heights.
        this(context, mapView, type, 3);
    }

    public MapRender(Context context, MapView mapView, LocationType type, int rectScale) {
        mContext = context;
        mMapView = mapView;
        mRectScale = rectScale;

        //地图上叠加折线
        polylineRenderer = new PolylineRenderer(mMapView.getMap());
        mMapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        mMapView.getMap().setCustomRenderer(polylineRenderer);
        mMapView.getMap().setOnMapLoadedListener(this);
        mMapView.getMap().setOnCameraChangeListener(this);
        mMapView.getMap().setOnMarkerClickListener(this);
        mMapView.getMap().setOnMapClickListener(this);
        mMapView.getMap().setInfoWindowAdapter(this);

        float iniZoom = 14.1f;
        mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(iniZoom));

        //只是显示本地地图
        if (type == null) {
            isFirstLocated = true;
        } else {

            // Fixes arrive through onLocationChanged(Location, Location) once this object is
            // registered below.
            ceLocation = CeLocationFactory.createLocation(type);

            ceLocation.addLocationListener(this);
            Location location = ceLocation.getLastLocation();
            // Centres the camera on the last known position without animation, if the source has
            // one.
            if (location != null) {
                LatLng mCameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
                mMapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(mCameraTarget));
            }
        }
    }

    private void setLocationMarker(LatLng latLng, float bearing, List<LatLng> targetLocations) {

        // The marker is created on the first fix only and then moved on each later fix.
        if (mLocationMarker == null) {
            MarkerOptions opt = new MarkerOptions();
            opt.setFlat(true);
            opt.anchor(0.5f, 0.5f);
            opt.draggable(true);
            // The maximum z-index keeps the location marker drawn above other markers.
            opt.zIndex(Integer.MAX_VALUE);

            opt.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                            R.drawable.location_marker)));

            mLocationMarker = mMapView.getMap().addMarker(opt);

        }
        mLocationMarker.setPosition(latLng);
        // Turns the marker by the fix bearing and the camera bearing together; for example,
        // bearing 90 with camera bearing 30 gives 360 - 90 - 30 = 240.
        mLocationMarker.setRotateAngle(360f - bearing - mMapView.getMap().getCameraPosition().bearing);

        // The arrow and distance label change only when targets are set. With no targets the
        // earlier arrow and snippet stay as they were.
        if (targetLocations != null && targetLocations.size() > 0) {
            int index = 0;
            LatLng latLng1 = targetLocations.get(index);
            double dis1 = getDistance(latLng, latLng1);
            // Linear scan for the nearest target. On a tie the earlier target is kept because only
            // a strictly smaller distance replaces it.
            for (int i = 1; i < targetLocations.size(); i++) {
                LatLng latLng2 = targetLocations.get(i);
                double dis2 = getDistance(latLng, latLng2);
                if (dis2 < dis1) {
                    latLng1 = latLng2;
                    dis1 = dis2;
                }
            }

            // Converts metres to kilometres rounded to two places; 12345.6 m gives 12.35 km. The
            // value is a double, so 1.50 is shown as "1.5".
            String info = mContext.getResources().getString(R.string.disforocenter) + formatDecimal(dis1 / 1000, 2) + "km";

            setNavigateArrow(latLng, latLng1);
            mLocationMarker.setSnippet(info);
            mLocationMarker.showInfoWindow();
        }
    }

    public void changeCameraLatLng(LatLng latLng) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
        mMapView.getMap().animateCamera(cameraUpdate, 1000, null);
    }

    public void changeCameraZoom(float zoom) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoom);
        mMapView.getMap().animateCamera(cameraUpdate, 1000, null);
    }

    /**
     * 设置是否跟踪手机位置
     *
     * @param followLocation true 跟踪
     */
    public void setFollowLocation(boolean followLocation) {
        isFollowLocation = followLocation;
    }

    public void setTargetLocations(List<LatLng> targetLocations) {
        this.mTargetLocations = targetLocations;
    }

    private void setNavigateArrow(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return;
        }
        // The first call builds the arrow from the two points. Later calls only move its two
        // points.
        if (mNavigateArrow == null) {
            NavigateArrowOptions options = new NavigateArrowOptions();
            options.width(5);
            options.topColor(ContextCompat.getColor(mContext, R.color.navi_red));
            options.add(start, end);
            mNavigateArrow = mMapView.getMap().addNavigateArrow(options);
        }
        List<LatLng> latLngs = new ArrayList<>();
        latLngs.add(start);
        latLngs.add(end);
        mNavigateArrow.setPoints(latLngs);
    }

    public void removeNavigateArrow() {
        if (mNavigateArrow != null) {
            mNavigateArrow.remove();
            mNavigateArrow = null;
        }
    }

    /**
     * 添加标记
     *
     * @param id            标记id
     * @param latLng        标记位置
     * @param drawableResId 标记图片
     */
    public void addMarker(long id, LatLng latLng, int drawableResId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawableResId);
        MarkerOptions opt = new MarkerOptions();

        opt.position(latLng);

        //设置图片
        opt.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

        Marker marker = mMapView.getMap().addMarker(opt);
        // The id is stored on the marker itself; setMarkerDrawable and removeMarker match against
        // this value.
        marker.setObject(id);
        mMarkers.put(id, marker);
    }

    /**
     * 设置标记的图片
     *
     * @param id            标记id
     * @param drawableResId 图片id
     */
    public void setMarkerDrawable(long id, int drawableResId) {
        Marker marker;
        // Scans every marker and compares its stored id, so each match decodes a new bitmap from
        // the resource.
        for (int i = 0; i < mMarkers.size(); i++) {
            marker = mMarkers.valueAt(i);
            // Unboxes the Long stored by addMarker.
            long tag = (Long) marker.getObject();
            if (id == tag) {
                log.i("setMarkerDrawable id: "+id);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), drawableResId)));
            }
        }
    }


    /**
     * 删除指定标记
     *
     * @param id 标记id
     */
    public void removeMarker(int id) {
        for (int i = 0; i < mMarkers.size(); i++) {
            Marker marker = mMarkers.valueAt(i);
            long tag = (Long) marker.getObject();
            if (id == tag) {
                marker.remove();
                // Removes by the long key used in addMarker. The loop stops after the first match.
                mMarkers.remove((long) id);
                break;
            }
        }
    }

    /**
     * 删除所有标记
     */
    public void removeAllMarkers() {
        for (int i = 0; i < mMarkers.size(); i++) {
            mMarkers.valueAt(i).remove();
        }
        // Called after every marker has been removed from the map, so the map and mMarkers stay in
        // step.
        mMarkers.clear();
    }

    public void setOnMarkerClickListener(AMap.OnMarkerClickListener onMarkerClickListener) {
        mOnMarkerClickListener = onMarkerClickListener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null) {
            mOnMarkerClickListener.onMarkerClick(marker);
        }
        // Returning true tells AMap the click is handled, so its default marker-click behaviour
        // does not run, even when no listener is set.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (mMapListener != null) {
            mMapListener.onMapClick(latLng);
        }
    }

    /**
     * 添加多边形
     *
     * @param id   多边形id
     * @param area 多边形覆盖区域
     */
    public void addPolygon(long id, List<LatLng> area) {
        PolygonOptions options = new PolygonOptions();
        options.addAll(area);
        // Alpha 50 of 255 gives a faint fill in the same orange as the stroke.
        options.fillColor(Color.argb(50, 242, 112, 34));
        options.strokeColor(Color.rgb(242, 112, 34));
        options.strokeWidth(4f);
        Polygon polygon = mMapView.getMap().addPolygon(options);
        // polygonChange tests each fix against the polygons stored here.
        mPolygons.put(id, polygon);
    }

    /**
     * 添加多边形
     */
    public void addPolygons(ArrayMap<Long, List<LatLng>> area) {
        // Adds the polygons in the ArrayMap's index order.
        for (int i = 0; i < area.size(); i++) {
            long id = area.keyAt(i);
            List<LatLng> latLngs = area.valueAt(i);
            addPolygon(id, latLngs);
        }
    }

    /**
     * 删除多边形
     *
     * @param id 多边形id
     */
    public void removePolygon(long id) {
        Polygon polygon = mPolygons.get(id);
        polygon.remove();
        mPolygons.remove(id);
    }

    /**
     * 删除所有多边形
     */
    public void removeAllPolygons() {
        for (int i = 0; i < mPolygons.size(); i++) {
            mPolygons.valueAt(i).remove();
        }
        mPolygons.clear();
    }

    public void clear() {
        //TODO 清除地图上元素
    }

    public boolean removePolyline(int id) {
        //TODO 删除路
        return false;
    }

    public boolean removePolylines(List<Integer> roadIds) {
        //TODO 批量删除路
        return false;
    }

    public void setTextures(SparseArray<Pair<Bitmap, Bitmap>> textures) {
        polylineRenderer.setTextures(textures);
    }

    public void setPolylines(ArrayMap<Long, RoadBean> roadBeans, boolean focus) {
        // A null map, or a MapView without an AMap, leaves the current roads unchanged.
        if (roadBeans == null) {
            return;
        }
        if (mMapView == null || mMapView.getMap() == null) {
            return;
        }
        polylineRenderer.setRoads(roadBeans);


    }

    public void setPolylineColor(int layer, int color) {

    }

    public void setMapListener(MapListener mapListener) {
        mMapListener = mapListener;
    }

    public void setLocationListener(LocationListener locationListener) {
        mLocationListener = locationListener;
    }

    public void setOnMapReferenceChangedListener(OnMapReferenceChangedListener listener) {
        polylineRenderer.setOnMapReferenceChangedListener(listener);
    }


    @Override
    public void onMapLoaded() {
        if (mMapListener != null) {
            // Reports the widened area, centre and zoom once the map has loaded, so the listener
            // can fetch data for the first view.
            mMapListener.onMapLoaded(getRectMap(), mMapView.getMap().getCameraPosition().target, mMapView.getMap().getCameraPosition().zoom);
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on each call from the custom_info_window layout.
        View infoWindow = LayoutInflater.from(mContext).inflate(R.layout.custom_info_window, null);
        TextView textView = (TextView) infoWindow.findViewById(R.id.distance);
        String info = marker.getSnippet();
        if (info != null) {
            SpannableString spannableInfo = new SpannableString(info);
            // Colours the whole snippet text blue.
            spannableInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.window_blue)),
                    0, spannableInfo.length(), 0);
            textView.setText(spannableInfo);
        } else {
            // Markers without a snippet show an empty text field.
            textView.setText("");
        }
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        // Called for every intermediate camera position, so the renderer can follow the camera
        // while it moves.
        polylineRenderer.onCameraChange(cameraPosition);

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        // The renderer is updated before the listener is told about the new area.
        polylineRenderer.onCameraChangeFinish(cameraPosition);

        if (mMapListener != null) {
            mMapListener.onCameraChanged(getRectMap(), cameraPosition.target, cameraPosition.zoom);
        }

    }

    private Rect<LatLng> getRectMap() {
        int height = mMapView.getHeight();
        int weight = mMapView.getWidth();

        // Screen points outside the view are projected. With scale 3 on a 1080x1920 view the
        // corners are (-1080, -1920) and (2160, 3840), a block three screens wide and high centred
        // on the visible one.
        LatLng southwestLatLng = mMapView.getMap().getProjection().fromScreenLocation(new Point((2 - mRectScale) * weight, (2 - mRectScale) * height));
        LatLng northeastLatLng = mMapView.getMap().getProjection().fromScreenLocation(new Point((mRectScale - 1) * weight, (mRectScale - 1) * height));

        return new Rect<>(southwestLatLng, northeastLatLng);
    }

    private double getDistance(LatLng latLng1, LatLng latLng2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres into results[0].
        Location.distanceBetween(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude, results);
        return results[0];
    }

    private double formatDecimal(double num, int scale) {
        double decimal = 0;

        try {
            BigDecimal bl = new BigDecimal(num);
            // new BigDecimal(double) takes the exact binary value and setScale rounds it half-up.
            // A NaN or infinite input throws and leaves the returned value at 0.
            bl = bl.setScale(scale, BigDecimal.ROUND_HALF_UP);
            decimal = bl.doubleValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decimal;
    }

    @Override
    public void onLocationChanged(Location location, Location location1) {

        if (mLocationListener != null) {
            // The first fix goes to onLocationLoaded, and every later one goes to
            // onLocationChange.
            if (!isFirstLocated) {
                mLocationListener.onLocationLoaded(location);
            } else {
                mLocationListener.onLocationChange(location);
            }
        }
        // With no listener, polygon transitions are worked out and stored here but not reported.
        polygonChange(location, null);


    }

    public void onLocationChanged(Location location, PolygonChangeListener listener) {

        // Unlike the AMap callback, this path does not notify mLocationListener. It still moves
        // the marker, pans the camera and sets isFirstLocated.
        polygonChange(location, listener);
    }

    private void polygonChange(Location location, PolygonChangeListener listener) {
        LatLng mLocationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (isFollowLocation) {
            //跟随定位
            CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(mLocationLatLng);
            mMapView.getMap().animateCamera(cameraUpdate, 1000, null);
        }

        setLocationMarker(mLocationLatLng, location.getBearing(), mTargetLocations);

        //在多边形发生变化后回调
        long idInPolygon = 0;
        for (int i = 0; i < mPolygons.size(); i++) {
            Polygon polygon = mPolygons.valueAt(i);
            if (polygon.contains(mLocationLatLng)) {
                idInPolygon = mPolygons.keyAt(i);
                break;
            }
        }
        if (mIdInPolygon != idInPolygon) {
            // On the first fix the old id is reported as 0 rather than -1. A first fix outside all
            // polygons therefore calls the listener with (0, 0), and a first fix inside polygon 7
            // calls it with (0, 7).
            if (mIdInPolygon == -1) {
                mIdInPolygon = 0;
            }
            if (listener != null) {
                listener.onLocationInPolygonChange(mIdInPolygon, idInPolygon);
            }
        }
        // Stored even when no listener was given, so a change seen on a listener-less call is not
        // reported by a later call.
        mIdInPolygon = idInPolygon;
        if (!isFirstLocated) {
            isFirstLocated = true;
        }
    }

    @Override
    public void onGpsStatusChanged(int status) {
        if (mLocationListener != null) {
            mLocationListener.onGpsStatusChanged(status);
        }
    }

    @Override
    public void onFail(int errorCode, String errorInfo) {

    }

    @Override
    public void onNmeaReceived(long utcTimeMillis) {

        if (mLocationListener != null) {
            // Forwards the UTC time from an NMEA sentence.
            mLocationListener.onTimeChange(utcTimeMillis);
        }
    }

    public void onDestroy() {
        if (ceLocation != null) {
            // Stops the location source from calling back into this renderer and its map after the
            // view is gone.
            ceLocation.removeLocationListener(this);
        }
    }

}
