package me.welretor.ui.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment; tells its listener when the GoogleMap is ready. Compile-only for now.
 */
public class DDSupportMapFragment extends SupportMapFragment {

    public interface MapCreatedListener {
        void onMapCreated(GoogleMap googleMap);
    }

    public void setMapCreatedListner(MapCreatedListener listener) {
    }
}
