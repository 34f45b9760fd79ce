/* Stand-in for the Maps SDK's CameraUpdate: a camera move, worked out against the map it is given to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition resolve(GoogleMap map);
}
