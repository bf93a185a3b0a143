// Stand-in for the AMap location SDK (com.amap.api:location), whose fixes come from the vendor's
// servers. startLocation answers the listener on the main thread with a fixed place that the system
// property "amap.location" can set as "lat,lon,province,city,poi" (default: Tiananmen, Beijing).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(() -> {
            if (started && listener != null) {
                listener.onLocationChanged(currentLocation());
                if (option == null || option.isOnceLocation()) {
                    started = false;
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation currentLocation() {
        AMapLocation result = new AMapLocation();
        String[] fixed = System.getProperty("amap.location", "39.9087,116.3975,北京市,北京市,天安门").split(",", -1);
        result.setLatitude(Double.parseDouble(fixed[0]));
        result.setLongitude(Double.parseDouble(fixed[1]));
        result.setProvince(fixed.length > 2 ? fixed[2] : "");
        result.setCity(fixed.length > 3 ? fixed[3] : "");
        result.setPoiName(fixed.length > 4 ? fixed[4] : "");
        return result;
    }
}
