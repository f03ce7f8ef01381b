// Stand-in for AMap search BusRouteResult: named by RouteSearch.OnRouteSearchListener only; this
// stand-in answers ride queries alone.
package com.amap.api.services.route;

public class BusRouteResult {
}
