/*
 * Copies latitude and longitude from the search library's point type into the map library's
 * LatLng.
 */
package com.solvenex.worker.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

    /**
     * 把搜索用的 LatLonPoint 转成地图用的 LatLng
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
