/* Stand-in for the Maps SDK's UiSettings: which controls a map shows and which gestures it takes. */
package com.google.android.gms.maps;

/**
 * Only stores the flags. Zoom controls start off and every other flag starts on.
 * setAllGesturesEnabled changes the four gesture flags and none of the controls.
 */
public final class UiSettings {
    private boolean zoomControls;
    private boolean compass = true;
    private boolean myLocationButton = true;
    private boolean mapToolbar = true;
    private boolean indoorLevelPicker = true;
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean tiltGestures = true;
    private boolean rotateGestures = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControls; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public boolean isCompassEnabled() { return compass; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
    public boolean isMyLocationButtonEnabled() { return myLocationButton; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
    public void setIndoorLevelPickerEnabled(boolean enabled) { indoorLevelPicker = enabled; }
    public boolean isIndoorLevelPickerEnabled() { return indoorLevelPicker; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public boolean isScrollGesturesEnabled() { return scrollGestures; }
    public void setZoomGesturesEnabled(boolean enabled) { zoomGestures = enabled; }
    public boolean isZoomGesturesEnabled() { return zoomGestures; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public boolean isTiltGesturesEnabled() { return tiltGestures; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGestures; }

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = zoomGestures = tiltGestures = rotateGestures = enabled;
    }
}
