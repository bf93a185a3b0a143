// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): the map is a native renderer, so a plain stand-in is used here. How the own location is shown.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private int myLocationType = 4; // LOCATION_TYPE_LOCATION_ROTATE
    private BitmapDescriptor myLocationIcon;
    private int strokeColor = 0xFF1A8FF5;
    private float strokeWidth = 1f;
    private int radiusFillColor = 0x641A8FF5;

    public MyLocationStyle() {
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }
}
