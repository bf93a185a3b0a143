// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): the map is a native renderer, so a plain stand-in is used here. A camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/** A move: a full camera position, a new target (keeping zoom), or a zoom change. */
public final class CameraUpdate {
    final CameraPosition position;
    final LatLng target;
    final Float zoom;
    final float zoomBy;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom, float zoomBy) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    /** The camera after applying this move to current. */
    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom + zoomBy;
        return new CameraPosition(newTarget, Math.max(3f, Math.min(20f, newZoom)), current.tilt, current.bearing);
    }
}
