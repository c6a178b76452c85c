package me.welretor.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import me.welretor.ui.BaseFragment;

/**
 * Base of the map screens: inflates the subclass layout and receives the map from a
 * DDSupportMapFragment. Map helpers are compile-only for now.
 */
public abstract class BaseMapFragment extends BaseFragment implements DDSupportMapFragment.MapCreatedListener {

    /** Places booth coordinates on the map; passed on to ExhibitorBooth. */
    public interface MapPositionProvider {
    }

    protected Context mContext;
    protected GoogleMap mGoogleMap;
    protected MapPositionProvider mMapPositionProvider;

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
    }

    protected void baseOnCameraChange(CameraPosition cameraPosition) {
    }

    protected void animateCamera(CameraUpdate cameraUpdate) {
    }

    protected void createMapTiles(String levelId) {
    }

    protected CameraPosition getStartCameraPosition() {
        return null;
    }

    protected void informActionBarModeChange(int navigationMode) {
    }
}
