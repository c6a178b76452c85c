/*
 * Robolectric tests of the event map: booth markers over the current level's tiles, switching
 * levels, focusing a booth from a linked item or from the exhibitor list, cluster taps, wayfinding
 * between two booths, the back key and an event with no levels. The tests pick the event through
 * the real listApplicationsV2 call against the stub server and then build MainActivity. The map is
 * reached either through the drawer's map row or by placing a MapsFragment directly. Assertions
 * read the fragment's mGoogleMap after settle has advanced the main looper. Booth data comes from
 * the server seed, which one test edits before the event is loaded.
 */
package me.welretor.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class MapsFragmentTest extends StubServerTest {

    /**
     * Set by inEvent and used by the drawer, toolbar, menu and result helpers.
     */
    private MainActivity activity;
    /**
     * Set by openMapFromDrawer, or assigned directly by tests that place or re-read the fragment
     * themselves.
     */
    private MapsFragment maps;

    /** Signs in, picks the event as the server lists it, loads its data and opens the main screen. */
    private void inEvent(String eventId) {
        signInAs("g1", "anna@example.com");
        List<Admin> events = new ArrayList<>();
        // The callback only collects the listed events, and waitFor below polls until at least one
        // has arrived.
        ServerApi.listApplicationsV2(new NetworkRequestCallBack<List<Admin>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Admin>> result) {
                events.addAll(result.getValue());
            }
        });
        waitFor(() -> !events.isEmpty());
        // Each event whose id matches becomes the current event; when none match, the current
        // event is not set here.
        for (Admin event : events) {
            if (event.getId().equals(eventId)) {
                StateManager.setCurrentEvent(app, event);
            }
        }
        // The event data is loaded before MainActivity is built, so the activity starts with it.
        loadDump(false);
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Clicks each drawer row whose text equals the map label, then takes whatever fragment sits in
     * root_container and waits until its map is ready. If the drawer has no map row, the cast or
     * the wait fails.
     */
    private void openMapFromDrawer() {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter rows = drawer.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).toString().equals(app.getString(R.string.drawer_map))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        settle();
        maps = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        waitFor(() -> maps.mGoogleMap != null);
    }

    /** Runs the main looper for a while, so layouts and animations settle. */
    private static void settle() {
        // Advances one second of looper time; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Polls until a marker with this title exists; with several matches, the last one wins. A null
     * title matches untitled markers, which the cluster test relies on.
     */
    private Marker marker(String title) {
        // One-element array so the lambda can hand the marker back.
        Marker[] found = new Marker[1];
        waitFor(() -> {
            for (Marker marker : maps.mGoogleMap.getMarkers()) {
                if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                    found[0] = marker;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Takes the titles present at the moment of the call, with no waiting.
     */
    private List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : maps.mGoogleMap.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /**
     * Asks the first tile overlay for x 1, y 2, zoom 3, so a URL ending in 3/1/2.png shows that
     * the path runs zoom/x/y.
     */
    private static String tileUrl(GoogleMap map) {
        return ((UrlTileProvider) map.getTileOverlays().get(0).getTileProvider()).getTileUrl(1, 2, 3).toString();
    }

    /**
     * Returns the first Spinner among the toolbar's children, or null when there is none, as in an
     * event without levels.
     */
    private Spinner levelSpinner() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                return (Spinner) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Latitude and longitude must each match within 1e-9 degrees.
     */
    private static void assertNear(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    private SlidingUpPanelLayout panel() {
        return (SlidingUpPanelLayout) maps.getView().findViewById(R.id.sliding_layout);
    }

    private String text(int id) {
        return ((TextView) maps.getView().findViewById(id)).getText().toString();
    }

    /**
     * The first level must show markers for Acme and both sessions but not Globex, over e1-l1
     * tiles. Tapping Acme fills both the header and the info panel, anchors the panel, draws one
     * booth polygon and moves the camera to -0.18, 0.16. The details button then starts
     * ItemDetailsFragmentActivity.
     */
    @Test
    public void theMapRowPlacesTheFirstLevelsBoothsAndABoothTapFillsTheHeader() {
        inEvent("e1");
        openMapFromDrawer();
        marker("Acme Booths");
        marker("Opening Keynote");
        marker("Closing Panel");
        assertFalse(markerTitles().contains("Globex"));
        assertTrue(tileUrl(maps.mGoogleMap).endsWith("tiles/e1-l1/3/1/2.png"));

        maps.mGoogleMap.clickMarker(marker("Acme Booths"));
        settle();
        assertEquals("Acme Booths", text(R.id.maps_booth_header_name));
        assertEquals("Hall A, A12", text(R.id.maps_booth_header_location));
        assertEquals("Acme Booths", text(R.id.booth_info_name));
        assertEquals("Hall A, booth 12", text(R.id.booth_info_summary));
        assertTrue(panel().isPanelAnchored());
        assertEquals(1, maps.mGoogleMap.getPolygons().size());
        assertNear(new LatLng(-0.18, 0.16), maps.mGoogleMap.getCameraPosition().target);
        maps.getView().findViewById(R.id.booth_info_details).performClick();
        assertEquals(ItemDetailsFragmentActivity.class.getName(),
                shadowOf(maps.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Spinner index 1 is Hall B, and selecting navigation item 1 must replace Acme's markers with
     * that level's. Exactly one tile overlay must remain, now pointing at e1-l2.
     */
    @Test
    public void pickingTheOtherLevelReloadsItsBoothsAndTiles() {
        inEvent("e1");
        openMapFromDrawer();
        assertEquals("Hall B", ((MapLevel) levelSpinner().getAdapter().getItem(1)).getName());
        marker("Acme Booths");

        // The level is chosen through the action bar's navigation item, and the fragment is
        // expected to follow that selection.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        settle();
        marker("Globex");
        marker("Building Offline Apps");
        assertFalse(markerTitles().contains("Acme Booths"));
        assertEquals(1, maps.mGoogleMap.getTileOverlays().size());
        assertTrue(tileUrl(maps.mGoogleMap).contains("tiles/e1-l2/"));
    }

    /**
     * createInstance with e1-ex2 must open the map already focused on Globex's booth, with no
     * marker tap, and switch to its level's e1-l2 tiles.
     */
    @Test
    public void aLinkedItemFocusesItsBoothOnItsLevel() {
        inEvent("e1");
        maps = MapsFragment.createInstance("e1-ex2");
        // commitNow attaches the fragment synchronously, so waitFor can start polling its views at
        // once.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, maps).commitNow();
        waitFor(() -> "Globex".equals(text(R.id.maps_booth_header_name)));
        settle();
        assertEquals("Hall B, B3", text(R.id.maps_booth_header_location));
        assertTrue(panel().isPanelAnchored());
        assertTrue(tileUrl(maps.mGoogleMap).contains("tiles/e1-l2/"));
    }

    /**
     * The exhibitor-list menu item starts the list for a result. The test builds that activity
     * from the same intent, taps Globex and hands the list's result back to MainActivity, which
     * must focus Globex's booth on Hall B.
     */
    @Test
    public void anExhibitorTappedInTheMenusListShowsItsBoothOnItsLevel() {
        inEvent("e1");
        openMapFromDrawer();
        shadowOf(activity).clickMenuItem(R.id.menu_maps_exhibitor_list);
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        MapsExhibitorListFragmentActivity list = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class, search).setup().get();
        ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.root_container)).getChildAt(0);
        settle();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((ExhibitorBooth) rows.getAdapter().getItem(i)).getItemName().equals("Globex")) {
                shadowOf(rows).performItemClick(i);
            }
        }
        // Delivers the list's result intent against the original request intent, as if the list
        // had finished.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        settle();
        // The fragment is read again from root_container after the result has been handled.
        maps = (MapsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        waitFor(() -> "Globex".equals(text(R.id.maps_booth_header_name)));
        settle();
        assertEquals("Hall B, B3", text(R.id.maps_booth_header_location));
        assertTrue(panel().isPanelAnchored());
        assertEquals(1, maps.mGoogleMap.getPolygons().size());
        assertTrue(tileUrl(maps.mGoogleMap).contains("tiles/e1-l2/"));
    }

    /**
     * A cluster tap below maximum zoom must raise the zoom by exactly one and start no activity.
     * At maximum zoom the same tap must open the exhibitor list with all five booths, Ada Lovelace
     * first.
     */
    @Test
    public void aClusterTapZoomsInAndAtMaxZoomListsItsExhibitors() {
        // Three speakers share the Main Hall with the two sessions: five booths in one place.
        JsonArray booths = server.getSeed().getAsJsonObject("booths").getAsJsonArray("e1");
        for (String speaker : new String[]{"sp1", "sp2", "sp3"}) {
            // Each copy keeps seed booth 1's position and changes only booth_id and item_id;
            // deepCopy leaves the original entry as it was.
            JsonObject booth = booths.get(1).getAsJsonObject().deepCopy();
            booth.addProperty("booth_id", "e1-" + speaker);
            booth.addProperty("item_id", "e1-" + speaker);
            booths.add(booth);
        }
        // The seed is edited before inEvent, so the event data loaded from the server already
        // contains the copies.
        inEvent("e1");
        openMapFromDrawer();
        GoogleMap map = maps.mGoogleMap;
        float zoom = map.getCameraPosition().zoom;
        map.clickMarker(marker(null));
        // A delta of 0 means the zoom step must be exactly one level.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Jumps to the map's maximum zoom on the cluster's position; the untitled marker is looked
        // up again afterwards.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker(null).getPosition(), map.getMaxZoomLevel()));
        settle();
        map.clickMarker(marker(null));
        Intent list = shadowOf(activity).getNextStartedActivity();
        ListView rows = (ListView) ((ViewGroup) Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class, list)
                .setup().get().findViewById(R.id.root_container)).getChildAt(0);
        settle();
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Ada Lovelace", ((ExhibitorBooth) rows.getAdapter().getItem(0)).getItemName());
    }

    /**
     * After Acme is focused, choosing a start point opens a picker for a result that lists only
     * the two session booths, Closing Panel then Opening Keynote, and not Acme. Picking Opening
     * Keynote must start wayfinding, which labels the route start → end, draws two polygons and a
     * polyline with the two checked points, over e1-l1 tiles.
     */
    @Test
    public void theStartPickerLeavesOutTheFocusedBoothAndWayfindingShowsBothEnds() {
        inEvent("e1");
        openMapFromDrawer();
        maps.mGoogleMap.clickMarker(marker("Acme Booths"));
        settle();
        maps.getView().findViewById(R.id.maps_booth_header_wayfinding_from).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        MapsExhibitorListFragmentActivity picker = Robolectric.buildActivity(MapsExhibitorListFragmentActivity.class, pick).setup().get();
        ListView rows = (ListView) ((ViewGroup) picker.findViewById(R.id.root_container)).getChildAt(0);
        settle();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Closing Panel", ((ExhibitorBooth) rows.getAdapter().getItem(0)).getItemName());
        assertEquals("Opening Keynote", ((ExhibitorBooth) rows.getAdapter().getItem(1)).getItemName());
        shadowOf(rows).performItemClick(1);
        // A row tap finishes the picker, and its result is then passed back to MainActivity by
        // hand.
        assertTrue(picker.isFinishing());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent route = shadowOf(activity).getNextStartedActivity();
        WayfindingMapFragmentActivity wayfinding = Robolectric.buildActivity(WayfindingMapFragmentActivity.class, route).setup().get();
        settle();
        assertEquals("Opening Keynote → Acme Booths", ((TextView) wayfinding.findViewById(R.id.wayfinding_route)).getText().toString());
        // The wayfinding screen's map lives in a BaseMapFragment in its own root_container.
        GoogleMap map = ((BaseMapFragment) wayfinding.getSupportFragmentManager().findFragmentById(R.id.root_container)).mGoogleMap;
        assertEquals(2, map.getPolygons().size());
        assertNear(new LatLng(-0.3, 0.725), map.getPolylines().get(0).getPoints().get(0));
        assertNear(new LatLng(-0.14, 0.16), map.getPolylines().get(0).getPoints().get(1));
        assertTrue(tileUrl(map).contains("tiles/e1-l1/"));
    }

    /**
     * The first back press must be consumed (onKeyDown returns true) to close the anchored panel,
     * leaving the activity running. A full down and up back pair after that must finish the
     * activity.
     */
    @Test
    public void backCollapsesTheOpenPanelBeforeLeaving() {
        inEvent("e1");
        openMapFromDrawer();
        maps.mGoogleMap.clickMarker(marker("Acme Booths"));
        settle();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(panel().isPanelAnchored());
        assertFalse(activity.isFinishing());

        // The second press goes through dispatchKeyEvent as a down and up pair, so the activity's
        // normal back handling runs.
        activity.dispatchKeyEvent(back);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertTrue(activity.isFinishing());
    }

    /**
     * For e3, the map must have no level spinner, the plain map title, no tile overlays and no
     * markers.
     */
    @Test
    public void anEventWithoutLevelsShowsAnEmptyMap() {
        inEvent("e3");
        openMapFromDrawer();
        settle();
        assertNull(levelSpinner());
        assertEquals(app.getString(R.string.map), activity.getSupportActionBar().getTitle());
        assertTrue(maps.mGoogleMap.getTileOverlays().isEmpty());
        assertTrue(maps.mGoogleMap.getMarkers().isEmpty());
    }
}
