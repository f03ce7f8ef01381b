/*
 * Draws one riding route on an AMap and can take it off again. addToMap adds a polyline of width
 * 18 and two markers, keeping the handles the map returns so removeFromMap removes exactly those
 * three. zoomToSpan fits the camera to the same point list that getPoints builds for the line. The
 * two endpoints are converted once in the constructor, while the path's points are converted again
 * on every getPoints call.
 */
package overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.solvenex.worker.R;
import com.solvenex.worker.utils.AMapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行路线图层：在地图上画出路线、起点和终点
 */
public class RideRouteOverlay {

    private AMap aMap;
    private RidePath ridePath;
    private LatLng startPoint;
    private LatLng endPoint;

    private Polyline polyline;
    private Marker startMarker;
    private Marker endMarker;

    public RideRouteOverlay(Context context, AMap aMap, RidePath ridePath, LatLonPoint start, LatLonPoint end) {
        this.aMap = aMap;
        this.ridePath = ridePath;
        this.startPoint = AMapUtil.convertToLatLng(start);
        this.endPoint = AMapUtil.convertToLatLng(end);
    }

    /**
     * 添加路线到地图
     */
    public void addToMap() {
        // The line is built from getPoints, so it begins at the start marker's position and ends
        // at the end marker's position.
        polyline = aMap.addPolyline(new PolylineOptions()
                .addAll(getPoints())
                .width(18f)
                .color(Color.parseColor("#537edc")));
        startMarker = aMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.client_green)));
        endMarker = aMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.client_red)));
    }

    /**
     * 去掉本图层画过的线和标记
     */
    public void removeFromMap() {
        // Each handle is set to null after removal, so a second removeFromMap call, or one made
        // before addToMap, does nothing.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
    }

    /**
     * 移动镜头，使整条路线可见
     */
    public void zoomToSpan() {
        // getPoints always holds at least the two endpoints, so build() never gets an empty set of
        // points.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : getPoints()) {
            builder.include(point);
        }
        // The 100 is the padding, in pixels, kept between the route's bounds and the edges of the
        // map view.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    /**
     * Orders the points as start, then every point of the path's polyline, then end, so a path of
     * three points gives five. With no path, or a path without a polyline, the list holds only the
     * two endpoints and the line is a straight segment.
     */
    private List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(startPoint);
        if (ridePath != null && ridePath.getPolyline() != null) {
            for (LatLonPoint point : ridePath.getPolyline()) {
                points.add(AMapUtil.convertToLatLng(point));
            }
        }
        points.add(endPoint);
        return points;
    }
}
