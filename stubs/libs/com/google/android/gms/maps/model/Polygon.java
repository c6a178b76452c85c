// Stand-in for Google Play services maps (not served by Maven): plain data holders, no rendering.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final List<Polygon> mOwner;
    /**
     * Later option edits show here, unlike the SDK.
     */
    private final PolygonOptions mOptions;

    public Polygon(PolygonOptions options, List<Polygon> owner) {
        mOwner = owner;
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mOptions.points);
    }

    public int getFillColor() {
        return mOptions.fillColor;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
