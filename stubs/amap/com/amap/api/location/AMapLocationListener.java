// Stand-in for the AMap location SDK (com.amap.api:location), whose fixes come from the vendor's servers: the app's location callback.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
