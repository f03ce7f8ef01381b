// Stand-in for AMap search RouteSearch: AMap's route servers cannot be reached, so a ride query is
// answered locally with the straight path from start to target, its great-circle distance and a
// riding-speed duration, delivered to the listener on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {

    private static final double EARTH_RADIUS = 6371000.0;
    // 约 15 km/h
    private static final double RIDE_SPEED = 15000.0 / 3600.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRideRouteAsyn(RideRouteQuery query) {
        final OnRouteSearchListener l = listener;
        if (l == null) {
            return;
        }
        LatLonPoint from = query.getFromAndTo().getFrom();
        LatLonPoint to = query.getFromAndTo().getTo();
        float distance = (float) distance(from, to);
        List<RidePath> paths = new ArrayList<RidePath>();
        paths.add(new RidePath(Arrays.asList(from, to), distance, Math.round(distance / RIDE_SPEED)));
        final RideRouteResult result = new RideRouteResult(from, to, paths);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The code is always CODE_AMAP_SUCCESS here, whereas the library passes an error
                // code when the search fails.
                l.onRideRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    // 球面距离（米）
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class RideRouteQuery {

        private final FromAndTo fromAndTo;

        /**
         * The mode is ignored here, so every query gets the same single straight path whatever
         * riding mode is asked for; the library keeps it for the search.
         */
        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public interface OnRouteSearchListener {

        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }
}
