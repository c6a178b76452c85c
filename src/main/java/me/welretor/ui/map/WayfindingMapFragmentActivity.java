/*
 * The activity packs both route ends, the booth list and the level id into intent extras. It hands
 * them unchanged to a WayfindingMapFragment as its arguments. The fragment writes the route
 * caption in onCreateView and then creates a child map fragment. It draws in onMapCreated once the
 * map exists, reading the same arguments again.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collection;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * Shows a route between two booths on the start level: both booths highlighted, a line from the
 * start booth's middle to the end booth's, their names, and the level's other booths as markers.
 */
public class WayfindingMapFragmentActivity extends BaseFragmentActivity {
    private static final String FROM_KEY = "fromBoothKey";
    private static final String TO_KEY = "toBoothKey";
    private static final String BOOTHS_KEY = "boothsKey";

    /**
     * The booths are copied into an ArrayList so they can travel as one Serializable extra;
     * onMapCreated casts them back to that type.
     */
    public static Intent createIntent(Context context, ExhibitorBooth from, ExhibitorBooth to,
                                      Collection<ExhibitorBooth> booths, String levelId) {
        return new Intent(context, WayfindingMapFragmentActivity.class).putExtra(FROM_KEY, from).putExtra(TO_KEY, to)
                .putExtra(BOOTHS_KEY, new ArrayList<ExhibitorBooth>(booths)).putExtra(MapsFragment.SELECTED_LEVEL_KEY, levelId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.map);
        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // with its arguments, and adding again would stack a second map.
        if (savedInstanceState == null) {
            WayfindingMapFragment fragment = new WayfindingMapFragment();
            // The whole extras bundle becomes the arguments, so the fragment reads exactly the
            // keys set in createIntent.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        }
    }

    /** The route's map. */
    public static class WayfindingMapFragment extends BaseMapFragment {

        @Override
        protected int getLayoutIdToInflate() {
            // This layout must contain the wayfinding_route text and the map_container that
            // onCreateView uses.
            return R.layout.wayfinding_map;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = super.onCreateView(inflater, container, savedInstanceState);
            // from and to must be in the arguments; if either is missing, the getItemName call
            // below throws.
            ExhibitorBooth from = (ExhibitorBooth) getArguments().getSerializable(FROM_KEY);
            ExhibitorBooth to = (ExhibitorBooth) getArguments().getSerializable(TO_KEY);
            ((TextView) rootView.findViewById(R.id.wayfinding_route)).setText(getString(R.string.wayfinding_route, from.getItemName(), to.getItemName()));

            // replace swaps out any map fragment already in the container instead of stacking
            // another. The listener then leads to onMapCreated.
            DDSupportMapFragment mapFragment = new DDSupportMapFragment();
            mapFragment.setMapCreatedListner(this);
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
            return rootView;
        }

        @Override
        public void onMapCreated(GoogleMap googleMap) {
            // Called first so the base fragment's map setup runs before anything is drawn on
            // mGoogleMap.
            super.onMapCreated(googleMap);
            ExhibitorBooth from = (ExhibitorBooth) getArguments().getSerializable(FROM_KEY);
            ExhibitorBooth to = (ExhibitorBooth) getArguments().getSerializable(TO_KEY);
            // One primary color serves both booth outlines and the route line.
            int color = UIUtils.getPrimaryColor(mContext);

            // Tiles are for the level given in createIntent, so a booth on another level is drawn
            // over this level's plan.
            createMapTiles(getArguments().getString(MapsFragment.SELECTED_LEVEL_KEY));
            // Booths matching either end by id get no marker, because those ends are drawn as
            // polygons below. With booths A, B and C and a route from A to C, only B gets a
            // marker.
            for (ExhibitorBooth booth : (ArrayList<ExhibitorBooth>) getArguments().getSerializable(BOOTHS_KEY)) {
                if (!booth.getBoothId().equals(from.getBoothId()) && !booth.getBoothId().equals(to.getBoothId())) {
                    mGoogleMap.addMarker(new MarkerOptions().position(booth.getPosition()).title(booth.getItemName()));
                }
            }
            mGoogleMap.addPolygon(from.createPolygonFromExhibitorBooth(color, mMapPositionProvider));
            mGoogleMap.addPolygon(to.createPolygonFromExhibitorBooth(color, mMapPositionProvider));
            // A straight two-point segment between the two booth positions, not a path along
            // walkways.
            mGoogleMap.addPolyline(new PolylineOptions().add(from.getPosition(), to.getPosition()).color(color));
            // The camera jumps without animation to the base fragment's start position; it is not
            // fitted to the route.
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));
        }
    }
}
