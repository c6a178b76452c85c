package me.welretor.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.ui.BaseFragment;
import me.welretor.util.DDLog;

/**
 * Base of the map screens: inflates the subclass layout and receives the map from a
 * DDSupportMapFragment. It shows a level's floor plan as tiles (the first level's once the map is
 * ready), keeps the camera over the plan and places floor-plan positions on the map.
 */
public abstract class BaseMapFragment extends BaseFragment implements DDSupportMapFragment.MapCreatedListener {

    /** Places booth coordinates on the map; passed on to ExhibitorBooth. */
    public interface MapPositionProvider {
        LatLng getLatLng(double x, double y);
    }

    /** SCALE_FACTOR floor-plan units make a degree; the plan's y grows downwards, latitude upwards. */
    static final MapPositionProvider FLOOR_PLAN_POSITIONS = new MapPositionProvider() {
        @Override
        public LatLng getLatLng(double x, double y) {
            // Example: the plan point (2 × SCALE_FACTOR, 3 × SCALE_FACTOR) becomes latitude -3,
            // longitude 2.
            return new LatLng(-y / MapsFragment.SCALE_FACTOR, x / MapsFragment.SCALE_FACTOR);
        }
    };

    protected Context mContext;
    protected GoogleMap mGoogleMap;
    /**
     * ExhibitorBooth must use the same provider, or booths and the plan drift apart.
     */
    protected MapPositionProvider mMapPositionProvider = FLOOR_PLAN_POSITIONS;
    private MapLevel mLevel;
    private TileOverlay mTileOverlay;

    protected abstract int getLayoutIdToInflate();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutIdToInflate(), container, false);
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        List<MapLevel> levels = StateManager.getMapLevels(mContext);
        if (levels != null) {
            // Only the first level is shown at start. createMapTiles sets mLevel, which
            // getStartCameraPosition reads, so it must run first.
            createMapTiles(levels.get(0).getId());
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));
        }
    }

    /** Brings the camera back over the floor plan when it has left it. */
    protected void baseOnCameraChange(CameraPosition cameraPosition) {
        // Does nothing until a level is shown, or while the target is inside the plan.
        if (mLevel != null && !getLevelBounds().contains(cameraPosition.target)) {
            LatLngBounds bounds = getLevelBounds();
            // Clamps each coordinate into the bounds. Example: latitude 2 with bounds -5 to 0
            // becomes 0; inside values stay.
            LatLng target = new LatLng(Math.max(bounds.southwest.latitude, Math.min(bounds.northeast.latitude, cameraPosition.target.latitude)),
                    Math.max(bounds.southwest.longitude, Math.min(bounds.northeast.longitude, cameraPosition.target.longitude)));
            animateCamera(CameraUpdateFactory.newLatLng(target));
        }
    }

    protected void animateCamera(CameraUpdate cameraUpdate) {
        mGoogleMap.animateCamera(cameraUpdate, getResources().getInteger(R.integer.v3_animation_duration_fast), null);
    }

    /** Shows the level's floor plan, in place of the one shown before. */
    protected void createMapTiles(String levelId) {
        // The last level with this id wins. With no match, mLevel keeps the level shown before.
        for (MapLevel level : StateManager.getMapLevels(mContext)) {
            if (level.getId().equals(levelId)) {
                mLevel = level;
            }
        }
        if (mTileOverlay != null) {
            // Removing the old overlay first keeps one floor plan on the map.
            mTileOverlay.remove();
        }
        // The URL is copied into a final local, so this overlay keeps its level's tiles after
        // mLevel changes.
        final String tileUrl = mLevel.getTileUrl();
        mTileOverlay = mGoogleMap.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    // The template's {z}, {x} and {y} are filled in and resolved against the
                    // server base URL. Example: "tiles/{z}/{x}/{y}.png" at zoom 3, x 1, y 2 gives
                    // "tiles/3/1/2.png".
                    return new URL(new URL(ServerApi.getProvider().getBaseUrl()), tileUrl.replace("{z}", String.valueOf(zoom))
                            .replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y)));
                } catch (MalformedURLException e) {
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                    // A null URL means the tile is not drawn.
                    return null;
                }
            }
        }));
    }

    /** The camera over the middle of the shown level's plan, at the zoom that shows all of it. */
    protected CameraPosition getStartCameraPosition() {
        LatLngBounds bounds = getLevelBounds();
        double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, bounds.northeast.latitude - bounds.southwest.latitude);
        // At zoom 0 the map spans 360 degrees and each zoom halves that. Example: span 1 gives
        // log2(360) ≈ 8.49, floored to 8, so the whole plan fits.
        float zoom = (float) Math.floor(Math.log(360 / span) / Math.log(2));
        return new CameraPosition(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), Math.min(zoom, mGoogleMap.getMaxZoomLevel()), 0, 0);
    }

    private LatLngBounds getLevelBounds() {
        // The plan's y grows downwards, so (0, height) is the southwest corner and (width, 0) is
        // the northeast one.
        return new LatLngBounds(mMapPositionProvider.getLatLng(0, mLevel.getHeight()), mMapPositionProvider.getLatLng(mLevel.getWidth(), 0));
    }

    protected void informActionBarModeChange(int navigationMode) {
        getFlockActionBar().setNavigationMode(navigationMode);
    }
}
