/*
 * Builds a booth from one cursor row. The JSON positions are parsed into floor-plan corners, and
 * each corner is turned into a map point through the given MapPositionProvider to grow the booth's
 * bounding box. That box supplies the cluster position and the camera anchors. The raw floor-plan
 * corners are kept so the polygon can be drawn later with a provider passed in again.
 */
package me.welretor.ui.map;

import android.database.Cursor;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * A booth and its exhibitor item, read from a BoothTable cursor with ExhibitorBoothListQuery's
 * projection. It keeps its corners both on the floor plan and on the map.
 */
public class ExhibitorBooth implements ClusterItem, Serializable {

    /**
     * The indexes follow PROJECTION's order; the table prefixes assume a query that joins booth
     * with items.
     */
    public interface ExhibitorBoothListQuery {
        int BOOTH_ID = 0;
        int BOOTH_NAME = 1;
        int ITEM_ID = 2;
        int ITEM_NAME = 3;
        int LEVEL_ID = 4;
        int POSITIONS = 5;
        String[] PROJECTION = {
                "booth.booth_id", "booth.name", "booth.item_id", "items.name", "booth.level_id", "booth.positions"
        };
    }

    private final String mBoothId;
    private final String mBoothName;
    private final String mItemId;
    private final String mItemName;
    private final String mLevelId;
    private final double[][] mPositions;
    /**
     * Each bound starts at the opposite extreme so the first corner sets all four; e.g. map
     * corners at latitudes 1 and 3 leave south at 1 and north at 3.
     */
    private double mSouth = Double.MAX_VALUE, mWest = Double.MAX_VALUE, mNorth = -Double.MAX_VALUE, mEast = -Double.MAX_VALUE;

    public ExhibitorBooth(Cursor cursor, BaseMapFragment.MapPositionProvider mapPositionProvider) {
        mBoothId = cursor.getString(ExhibitorBoothListQuery.BOOTH_ID);
        mBoothName = cursor.getString(ExhibitorBoothListQuery.BOOTH_NAME);
        mItemId = cursor.getString(ExhibitorBoothListQuery.ITEM_ID);
        mItemName = cursor.getString(ExhibitorBoothListQuery.ITEM_NAME);
        mLevelId = cursor.getString(ExhibitorBoothListQuery.LEVEL_ID);
        // The positions column holds a JSON array of [x, y] pairs, each pair one corner on the
        // floor plan.
        mPositions = new Gson().fromJson(cursor.getString(ExhibitorBoothListQuery.POSITIONS), double[][].class);
        for (double[] position : mPositions) {
            LatLng corner = mapPositionProvider.getLatLng(position[0], position[1]);
            mSouth = Math.min(mSouth, corner.latitude);
            mNorth = Math.max(mNorth, corner.latitude);
            mWest = Math.min(mWest, corner.longitude);
            mEast = Math.max(mEast, corner.longitude);
        }
    }

    /** The middle of the booth. */
    @Override
    public LatLng getPosition() {
        // This is the centre of the bounding box, not of the polygon's area; e.g. south 1, north
        // 3, west 2, east 6 gives (2, 4).
        return new LatLng((mSouth + mNorth) / 2, (mWest + mEast) / 2);
    }

    public String getBoothId() {
        return mBoothId;
    }

    public String getBoothName() {
        return mBoothName;
    }

    public String getLevelId() {
        return mLevelId;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * With the anchor corners the camera frames the booth and as much again below it, which the
     * anchored panel covers.
     */
    public LatLng getSouthWestLatLngAnchor() {
        // e.g. south 1 and north 3 give an anchor latitude of -1, a full booth height below the
        // booth.
        return new LatLng(mSouth - (mNorth - mSouth), mWest);
    }

    public LatLng getNorthEastLatLngAnchor() {
        return new LatLng(mNorth, mEast);
    }

    public PolygonOptions createPolygonFromExhibitorBooth(int color, BaseMapFragment.MapPositionProvider mapPositionProvider) {
        PolygonOptions polygon = new PolygonOptions().strokeColor(color)
                .fillColor(Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color)));
        for (double[] position : mPositions) {
            polygon.add(mapPositionProvider.getLatLng(position[0], position[1]));
        }
        return polygon;
    }
}
