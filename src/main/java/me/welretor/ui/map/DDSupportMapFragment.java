/*
 * Requests the GoogleMap once the activity exists and forwards it, when ready, to a single
 * listener.
 */
package me.welretor.ui.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment; tells its listener when the GoogleMap is ready.
 */
public class DDSupportMapFragment extends SupportMapFragment {

    public interface MapCreatedListener {
        void onMapCreated(GoogleMap googleMap);
    }

    /**
     * Must be set before the map is ready: with no listener the callback does nothing, and the map
     * is not delivered again to a listener set later.
     */
    private MapCreatedListener mMapCreatedListener;

    public void setMapCreatedListner(MapCreatedListener listener) {
        mMapCreatedListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (mMapCreatedListener != null) {
                    mMapCreatedListener.onMapCreated(googleMap);
                }
            }
        });
    }
}
