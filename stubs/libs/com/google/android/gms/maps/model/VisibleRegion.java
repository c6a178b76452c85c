// Stand-in for Google Play services maps (not served by Maven): plain data holders, no rendering.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    /**
     * Only the bounds here; the Maps class also holds four corner LatLngs.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
