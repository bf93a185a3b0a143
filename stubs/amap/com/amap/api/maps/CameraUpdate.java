// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap): the map is a native renderer, so a plain stand-in is used here. A camera move.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A move to a full camera position. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
