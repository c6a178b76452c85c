package me.welretor.ui.map;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * A booth and its exhibitor item, read from a BoothTable cursor. Compile-only for now.
 */
public class ExhibitorBooth implements ClusterItem, Serializable {

    public interface ExhibitorBoothListQuery {
        String[] PROJECTION = {};
    }

    public ExhibitorBooth(Cursor cursor, BaseMapFragment.MapPositionProvider mapPositionProvider) {
    }

    @Override
    public LatLng getPosition() {
        return null;
    }

    public String getBoothId() {
        return null;
    }

    public String getBoothName() {
        return null;
    }

    public String getLevelId() {
        return null;
    }

    public String getItemId() {
        return null;
    }

    public String getItemName() {
        return null;
    }

    public LatLng getSouthWestLatLngAnchor() {
        return null;
    }

    public LatLng getNorthEastLatLngAnchor() {
        return null;
    }

    public PolygonOptions createPolygonFromExhibitorBooth(int color, BaseMapFragment.MapPositionProvider mapPositionProvider) {
        return null;
    }
}
