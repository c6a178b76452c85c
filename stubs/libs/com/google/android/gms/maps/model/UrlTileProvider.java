// Stand-in for Google Play services maps (not served by Maven): fetches a tile's bytes from its URL, no rendering.
package com.google.android.gms.maps.model;

import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    private final int mWidth;
    private final int mHeight;

    public UrlTileProvider(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) return NO_TILE;
        try (InputStream in = url.openStream()) {
            return new Tile(mWidth, mHeight, in.readAllBytes());
        } catch (Exception e) {
            return null;
        }
    }
}
