// Stand-in for Google Play services maps (not served by Maven): plain data holders, no rendering.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> mOwner;
    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        mOwner = owner;
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(mOptions.points);
    }

    public int getColor() {
        return mOptions.color;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
