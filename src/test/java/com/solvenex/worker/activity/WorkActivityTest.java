package com.solvenex.worker.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.solvenex.worker.AppTestBase;
import com.solvenex.worker.utils.SharedUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

public class WorkActivityTest extends AppTestBase {

    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JSONObject w = loggedIn("13800000001", "1", "3");
        w.put("price", "99.00");
        SharedUtil.setString(context, "price", "99.00");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WorkActivity a = start(WorkActivity.class);
        System.out.println("PROBE started; client=" + a.mlocationClient);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(30.2741);
        l.setLongitude(120.1551);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        for (int i = 0; i < 100; i++) {
            slm.simulateLocation(l);
            waitFor(() -> true);
            Thread.sleep(100);
            if (w.getString("lat") != null) {
                System.out.println("PROBE location reported " + i + " " + w.getString("lat"));
                break;
            }
        }
        System.out.println("PROBE listeners: " + slm.getLocationUpdateListeners() + " " + slm.getLocationUpdatePendingIntents());
        System.out.println("PROBE lat=" + w.getString("lat"));
    }
}
