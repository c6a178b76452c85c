// Stand-in for Google Play services maps (not served by Maven): plain data holders, no rendering.
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
    private final List<TileOverlay> mOwner;
    private final TileProvider mTileProvider;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        mOwner = owner;
        mTileProvider = options.getTileProvider();
    }

    /** Stand-in only: the provider the (absent) renderer would ask for tiles. */
    public TileProvider getTileProvider() {
        return mTileProvider;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
