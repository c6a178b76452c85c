// Stand-in for Google Play services maps (not served by Maven): plain data holders, no rendering.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> mOwner;

    public Polygon(PolygonOptions options, List<Polygon> owner) {
        mOwner = owner;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
