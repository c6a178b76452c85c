/*
 * Shows a floor-plan map with clustered exhibitor booths, a level picker in the action bar, and a
 * sliding panel for the chosen booth and its route endpoints. After the map is created, a cursor
 * loader reads one level's booths into a ClusterManager and into a map keyed by item id. When the
 * fragment is linked to an item and there are several levels, an earlier loader first finds that
 * item's level and selects it, so the booth load that follows can focus the item. Focusing a booth
 * draws its highlight polygon, swaps in its details fragment, fills the header, clears the route
 * start, sets the booth as the route end and anchors the panel, whose callbacks then move the
 * camera. Start and end booths are picked through the exhibitor list activity, and the wayfinding
 * activity opens once both are known.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.MapLevel;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.BoothTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as its own panel, loader, navigation and cache listener, so state is shared through fields.
 * mClusterManager exists only after onMapCreated, and mExhibitorBoothMap is filled only by a
 * finished booth load.
 */
public class MapsFragment extends BaseMapFragment implements SlidingUpPanelLayout.PanelSlideListener, LoaderManager.LoaderCallbacks<Cursor>, ActionBar.OnNavigationListener, UserContextCacheListener
{
    /**
     * Bundle key that carries the level id from restartBoothLoader into onCreateLoader.
     */
    private static final String LEVEL_ID = "level_number";
    private static final int FOCUS_ZOOM_CORRECTION = 3;
    /**
     * onLoadFinished tells the level query and the booth query apart by these ids, so the two must
     * stay different.
     */
    private static int BOOTH_LEVEL_LOADER_ID = 1401;
    private static int LEVEL_LOADER_ID = 1404;

    public static final int SCALE_FACTOR = 1000;
    public static final String SELECTED_LEVEL_KEY = "selectedLevelKey";
    public static final String SELECTED_BOOTH_KEY = "selectedBoothKey";
    public static final String EXCLUDED_BOOTH_ID_KEY = "excludedBoothIdKey";
    /**
     * Fraction of the layout height at which the panel stops when anchored: 0.5 means halfway up.
     */
    public static final float ANCHOR_POINT = 0.5F;
    /**
     * Request codes matched in onActivityResult: the first two set the route start or end, and the
     * third focuses a booth picked from a list.
     */
    public static final int PICK_BOOTH_FROM_REQUEST = 1;
    public static final int PICK_BOOTH_TO_REQUEST = 2;
    public static final int SHOW_BOOTH_REQUEST = 3;

    /**
     * Tied to the main looper, so work posted from loader callbacks runs on the UI thread after
     * the current callback returns.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Raw "ARGS" value; the renderer gets it as the linked id, and a finished booth load focuses
     * the booth with this item id.
     */
    private String mItemToFocus;
    /**
     * Starts at 17 and is raised in onPanelAnchored.
     */
    private float mCurrentZoom = 17.0F;
    private ClusterManager<ExhibitorBooth> mClusterManager;
    private Polygon mHighlightedBooth;
    private RelativeLayout mInfoContainer;
    private Animation mSlideIn;
    private Animation mSlideOut;
    private TextView mExhibitorName;
    private boolean mIsExhibitorNameExpanded = false;
    private MapsBoothHeaderView mInfoHeader;
    private Button mViewProfileButton;
    private Button mWayfindFromButton;
    private Button mWayfindToButton;
    private ImageButton mWayfindSwapButton;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    /**
     * Booth shown in the panel. focusBooth sets it, clearSelectedInfo clears it, and the
     * wayfinding buttons and onPanelAnchored read it.
     */
    private ExhibitorBooth mAnchoredExhibitorBooth;
    private TouchableWrapper mTouchableWrapper;
    /**
     * Route end and start. Each focusBooth resets them to this booth and null, the swap button
     * exchanges them, and onActivityResult updates them.
     */
    private ExhibitorBooth mToExhibitorBooth;
    private ExhibitorBooth mFromExhibitorBooth;
    private ArrayAdapter<MapLevel> mSpinnerAdapter;
    /**
     * True only for a non-blank id. It decides whether the level loader runs and whether a booth
     * load focuses mItemToFocus.
     */
    private boolean isLinked = false;
    private ImageView mWayfindEnd;
    private ImageView mWayfindStart;
    private Animation mSlideDownOut;
    private Animation mSlideUpIn;

    /**
     * Records which way the swap button is turned, so each press plays the opposite rotation.
     */
    private boolean mFlipped = false;

    private DDSupportMapFragment supportMapFragment;

    /**
     * Booths of the last loaded level, keyed by item id. It is rebuilt on each booth load, so a
     * repeated item id keeps only its last booth here, while the cluster manager still receives
     * both.
     */
    private Map<String, ExhibitorBooth> mExhibitorBoothMap;
    /**
     * Lets only the first camera change after a booth is focused anchor the panel.
     */
    private boolean mIsFirstLoad = true;

    /**
     * A null or blank id gives an unlinked map that starts on the first level; any other id is
     * focused once its booth has loaded.
     */
    public static MapsFragment createInstance(String itemIdToFocus)
    {
        MapsFragment mapsFragment = new MapsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ARGS", itemIdToFocus);
        mapsFragment.setArguments(bundle);
        return mapsFragment;
    }

    public MapsFragment()
    {
        super();
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.maps_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == R.id.menu_maps_exhibitor_list)
        {
            trackStartMapsSearchText();
            startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext), SHOW_BOOTH_REQUEST);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("ARGS"))
        {
            // Null and blank both count as unlinked, though mItemToFocus still keeps the raw
            // value.
            isLinked = StringUtils.isNotBlank(getArguments().getString("ARGS"));
            mItemToFocus = getArguments().getString("ARGS");
        }

        mSlideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        mSlideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        mSlideUpIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mSlideDownOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom);

        // Only the horizontal slides used by focusBooth to swap header content get the 200 ms
        // duration; the vertical ones keep their resource durations.
        mSlideIn.setDuration(200);
        mSlideOut.setDuration(200);
    }

    @Override
    protected int getLayoutIdToInflate()
    {
        return R.layout.maps_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Needed so onCreateOptionsMenu runs and adds the exhibitor list item.
        setHasOptionsMenu(true);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mInfoContainer = (RelativeLayout) rootView.findViewById(R.id.booth_info_container);
        UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);

        mInfoHeader = (MapsBoothHeaderView) rootView.findViewById(R.id.maps_booth_header);

        mViewProfileButton = (Button) rootView.findViewById(R.id.maps_booth_header_action_view_profile);
        mWayfindToButton = (Button) rootView.findViewById(R.id.maps_booth_header_wayfinding_to);
        mWayfindFromButton = (Button) rootView.findViewById(R.id.maps_booth_header_wayfinding_from);
        mWayfindSwapButton = (ImageButton) rootView.findViewById(R.id.maps_booth_header_wayfinding_swap);
        mWayfindStart = (ImageView) rootView.findViewById(R.id.maps_booth_header_wayfinding_start);
        mWayfindEnd = (ImageView) rootView.findViewById(R.id.maps_booth_header_wayfinding_end);


        mSlidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        // Anchors at half height, reports slides to this fragment, overlays the map instead of
        // resizing it, shows a strip of header height when collapsed, and drags by the header.
        mSlidingUpPanelLayout.setAnchorPoint(ANCHOR_POINT);
        mSlidingUpPanelLayout.setPanelSlideListener(this);
        mSlidingUpPanelLayout.setOverlayed(true);
        mSlidingUpPanelLayout.setPanelHeight(this.getResources().getDimensionPixelSize(R.dimen.maps_booth_panel_header_height));
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        // A transparent fade keeps the map fully visible under an expanded panel.
        mSlidingUpPanelLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));

        mExhibitorName = (TextView) rootView.findViewById(R.id.maps_booth_header_name);

        // setMapCreatedListner(this) leads to onMapCreated, where the cluster manager, map
        // listeners and first booth load are set up. None of them exist before that callback.
        supportMapFragment = new DDSupportMapFragment();
        supportMapFragment.setMapCreatedListner(this);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.map_container, supportMapFragment, "MapFragment");
        ft.commit();

        mInfoHeader.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the header toggles it: a collapsed panel anchors, and an anchored or
                // expanded one collapses.
                if (!mSlidingUpPanelLayout.isPanelAnchored() && !mSlidingUpPanelLayout.isPanelExpanded())
                {
                    mSlidingUpPanelLayout.anchorPanel();
                }
                else
                {
                    mSlidingUpPanelLayout.collapsePanel();
                }
            }
        });

        mWayfindFromButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reads mAnchoredExhibitorBooth, which focusBooth sets before anchoring the panel
                // that holds this button. The current end booth is passed as the one to exclude;
                // an empty string excludes nothing.
                String selectedLevelId = mAnchoredExhibitorBooth.getLevelId();
                String excludedBoothId = "";

                if(mToExhibitorBooth != null)
                {
                    excludedBoothId = mToExhibitorBooth.getBoothId();
                }

                startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, selectedLevelId, excludedBoothId), PICK_BOOTH_FROM_REQUEST);
            }
        });

        mWayfindToButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Mirrors the start button: the current start booth is excluded when picking an
                // end.
                String selectedLevelId = mAnchoredExhibitorBooth.getLevelId();
                String excludedBoothId = "";

                if(mFromExhibitorBooth != null)
                {
                    excludedBoothId = mFromExhibitorBooth.getBoothId();
                }

                startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, selectedLevelId, excludedBoothId), PICK_BOOTH_TO_REQUEST);
            }
        });

        mWayfindSwapButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Swapping only exchanges start and end; no route opens here, only the labels
                // refresh.
                ExhibitorBooth tempBooth = mFromExhibitorBooth;
                mFromExhibitorBooth = mToExhibitorBooth;
                mToExhibitorBooth = tempBooth;

                // mFlipped picks the rotation that turns the icon back from its current direction,
                // then toggles.
                if(mFlipped)
                {
                    mWayfindSwapButton.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
                }
                else
                {
                    mWayfindSwapButton.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
                }
                mFlipped = !mFlipped;

                refreshWayfindingText();
            }
        });

        int primaryColor = UIUtils.getPrimaryColor(mContext);
        mViewProfileButton.setTextColor(primaryColor);

        // Any touch on the map wrapper collapses the panel, so the map gets the screen back.
        mTouchableWrapper = (TouchableWrapper) rootView.findViewById(R.id.maps_container_touchable_wrapper);
        mTouchableWrapper.setMapTouchCallback(new TouchableWrapper.MapTouchCallback()
        {
            @Override
            public void onMapTouch()
            {
                mSlidingUpPanelLayout.collapsePanel();
            }
        });

        return rootView;
    }

    /**
     * An empty side shows a gray placeholder and its inactive icon; a set side shows the booth's
     * item name in dark text and its active icon.
     */
    private void refreshWayfindingText()
    {
        if(mFromExhibitorBooth == null)
        {
            mWayfindFromButton.setText(getString(R.string.maps_wayfinding_from));
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start));
        }
        else
        {
            mWayfindFromButton.setText(mFromExhibitorBooth.getItemName());
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start_on));
        }

        if(mToExhibitorBooth == null)
        {
            mWayfindToButton.setText(getString(R.string.maps_wayfinding_to));
            mWayfindToButton.setTextColor(getResources().getColor(R.color.gray_text_color));

            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end_off));
        }
        else
        {
            mWayfindToButton.setText(mToExhibitorBooth.getItemName());
            mWayfindToButton.setTextColor(getResources().getColor(R.color.dark_text_color));

            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The header exists only after onCreateView; the bookmark icon is refreshed on every
        // return to this screen.
        if (mInfoHeader != null)
        {
            mInfoHeader.updateBookmarkIcon();
        }

        // Registered only while resumed and removed in onPause, so userContextCacheUpdated touches
        // the header only while visible.
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs on every activity creation, apart from the map and its loaders.
        syncData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK, and data without SELECTED_BOOTH_KEY, leave everything
        // unchanged.
        if(resultCode == Activity.RESULT_OK)
        {
            if(requestCode == PICK_BOOTH_FROM_REQUEST)
            {
                if(data.hasExtra(SELECTED_BOOTH_KEY))
                {
                    ExhibitorBooth fromExhibitorBooth = (ExhibitorBooth) data.getSerializableExtra(SELECTED_BOOTH_KEY);

                    // With no start set, the pick goes straight to doWayfinding with the current
                    // end and is not stored; with a start set, it replaces the start and only the
                    // labels refresh. Example: after focusBooth the start is null and the end is
                    // the focused booth, so picking a start opens the route at once.
                    if(mFromExhibitorBooth == null)
                    {
                        doWayfinding(fromExhibitorBooth, mToExhibitorBooth);
                    }
                    else
                    {
                        mFromExhibitorBooth = fromExhibitorBooth;
                        refreshWayfindingText();
                    }
                }
            }

            else if(requestCode == PICK_BOOTH_TO_REQUEST)
            {
                if(data.hasExtra(SELECTED_BOOTH_KEY))
                {
                    ExhibitorBooth toExhibitorBooth = (ExhibitorBooth) data.getSerializableExtra(SELECTED_BOOTH_KEY);

                    // Same rule for the end. Because focusBooth always sets an end, this path runs
                    // after a swap has left the end null. Example: start is the focused booth, end
                    // is null, and picking an end opens the route.
                    if(mToExhibitorBooth == null)
                    {
                        doWayfinding(mFromExhibitorBooth, toExhibitorBooth);
                    }
                    else
                    {
                        mToExhibitorBooth = toExhibitorBooth;
                        refreshWayfindingText();
                    }
                }
            }

            else if(requestCode == SHOW_BOOTH_REQUEST && data.hasExtra(SELECTED_BOOTH_KEY))
            {
                // A tapped exhibitor is shown as a linked item: the map again, focused on its booth.
                String itemId = ((ExhibitorBooth) data.getSerializableExtra(SELECTED_BOOTH_KEY)).getItemId();
                getFragmentManager().beginTransaction().replace(getId(), createInstance(itemId)).commit();
            }
        }
    }

    /**
     * Does nothing unless both booths are set. It passes every booth of the loaded level and the
     * start booth's level id, so mExhibitorBoothMap must already be filled by a booth load.
     */
    private void doWayfinding(ExhibitorBooth fromExhibitorBooth, ExhibitorBooth toExhibitorBooth)
    {
        if(fromExhibitorBooth != null && toExhibitorBooth != null)
        {
            Intent wayfinderIntent = WayfindingMapFragmentActivity.createIntent(mContext, fromExhibitorBooth, toExhibitorBooth, mExhibitorBoothMap.values(), fromExhibitorBooth.getLevelId());
            startActivity(wayfinderIntent);
        }
    }

    private void syncData()
    {
        ServerApi.getBooths();
    }

    @Override
    public void onPanelSlide(View view, float v)
    {
        // The name grows to 10 lines when any slide begins. The flag keeps this from repeating on
        // every slide event, and onPanelCollapsed resets it to one line.
        if(!mIsExhibitorNameExpanded)
        {
            mExhibitorName.setMaxLines(10);
            mIsExhibitorNameExpanded = true;
        }
    }

    @Override
    public void onPanelCollapsed(View view)
    {
        // When collapsed or expanded the panel is dragged only by its header; onPanelAnchored
        // switches the drag area to the whole info container.
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mExhibitorName.setMaxLines(1);
        mIsExhibitorNameExpanded = false;
    }

    @Override
    public void onPanelExpanded(View view)
    {
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
    }

    @Override
    public void onPanelAnchored(View view)
    {
        // The new zoom value is at least four steps below the map's maximum. Example: zoom 15 with
        // maximum 21 gives max(15, 17) = 17. The camera then fits the booth's anchor bounds with
        // 10 pixels of padding.
        if (mAnchoredExhibitorBooth != null)
        {
            LatLngBounds latLngBounds = new LatLngBounds(mAnchoredExhibitorBooth.getSouthWestLatLngAnchor(), mAnchoredExhibitorBooth.getNorthEastLatLngAnchor());

            mCurrentZoom = Math.max(mGoogleMap.getCameraPosition().zoom, mGoogleMap.getMaxZoomLevel() - 4);
            animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
        }

        // Makes the whole container draggable while the panel is anchored.
        mSlidingUpPanelLayout.setDragView(mInfoContainer);
    }

    @Override
    public void onPanelHidden(View view)
    {
        // Hiding removes the highlight. clearSelectedInfo hides the panel, so a level change or a
        // new booth load also drops the polygon.
        if (mHighlightedBooth != null)
        {
            mHighlightedBooth.remove();
        }
    }

    @Override
    public void onMapCreated(GoogleMap googleMap)
    {
        super.onMapCreated(googleMap);

        // Subclassed so every camera change reaches both the clustering logic and
        // baseOnCameraChange.
        mClusterManager = new ClusterManager<ExhibitorBooth>(mContext, mGoogleMap)
        {
            @Override
            public void onCameraChange(CameraPosition cameraPosition)
            {
                super.onCameraChange(cameraPosition);
                baseOnCameraChange(cameraPosition);

                //handles case where map focuses on anchored booth at first load
                if(mIsFirstLoad && mAnchoredExhibitorBooth != null)
                {
                    // Cleared before anchoring, so later camera moves don't reopen a panel the
                    // user has collapsed.
                    mIsFirstLoad = false;
                    mSlidingUpPanelLayout.anchorPanel();
                }
            }
        };

        // The cluster manager receives camera, marker and info-window events and hands cluster and
        // booth taps to the listeners below.
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);

        // The renderer starts with the linked item id; the click listeners below may set it to
        // null.
        final BoothRenderer boothRenderer = new BoothRenderer(mContext, mGoogleMap, mClusterManager);
        boothRenderer.setLinkedItemId(mItemToFocus);
        mClusterManager.setRenderer(boothRenderer);

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ExhibitorBooth>() {
            @Override
            public boolean onClusterItemClick(ExhibitorBooth exhibitorBooth)
            {
                focusBooth(exhibitorBooth);
                if(!mSlidingUpPanelLayout.isPanelAnchored() || !mSlidingUpPanelLayout.isPanelExpanded())
                    boothRenderer.setLinkedItemId(null);
                // Returning true consumes the marker tap, so the map's default marker handling
                // does not run.
                return true;
            }
        });
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ExhibitorBooth>() {
            @Override
            public boolean onClusterClick(Cluster<ExhibitorBooth> cluster) {

                // At maximum zoom a cluster cannot split further, so its booths are listed for
                // picking. Otherwise the camera zooms one step toward the cluster, for example
                // from 18 to 19.
                if (mGoogleMap.getCameraPosition().zoom == mGoogleMap.getMaxZoomLevel())
                {
                    boothRenderer.setLinkedItemId(null);
                    // The result comes back as SHOW_BOOTH_REQUEST, which reopens the map focused
                    // on the chosen booth.
                    ArrayList<String> exhibitorIds = new ArrayList<String>();
                    for (ExhibitorBooth booth : cluster.getItems())
                    {
                        exhibitorIds.add(booth.getItemId());
                    }

                    startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, exhibitorIds), SHOW_BOOTH_REQUEST);
                }
                else
                {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(),
                            mGoogleMap.getCameraPosition().zoom + 1), getResources().getInteger(R.integer.v3_animation_duration_fast), null);
                }

                return true;
            }
        });
        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<ExhibitorBooth>() {
            @Override
            public void onClusterItemInfoWindowClick(ExhibitorBooth exhibitorBooth) {
                focusBooth(exhibitorBooth);
            }
        });

        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {
                // A collapsed panel is hidden, an anchored one collapses, and an expanded one is
                // left as it is.
                if (!mSlidingUpPanelLayout.isPanelAnchored() && !mSlidingUpPanelLayout.isPanelExpanded())
                {
                    mSlidingUpPanelLayout.hidePanel();
                }
                else if(mSlidingUpPanelLayout.isPanelAnchored())
                {
                    mSlidingUpPanelLayout.collapsePanel();
                }
            }
        });

        // With a null level list no navigation is set up and no booth load starts from here.
        List<MapLevel> levels = StateManager.getMapLevels(mContext);

        if(levels != null)
        {
            // More than one level turns the action bar into a level list; a single level only
            // shows the map title.
            if(levels.size() > 1)
            {
                informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
                getFlockActionBar().setTitle(null);

                // Layout id 0 is never used, because both view methods below build their own rows.
                mSpinnerAdapter = new ArrayAdapter<MapLevel>(getFlockActionBar().getThemedContext(), 0, levels)
                {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent)
                    {
                        View v = convertView;

                        // Reuses the recycled row when one is given and inflates a new one only
                        // otherwise.
                        if (v == null)
                        {
                            v = LayoutInflater.from(mContext).inflate(R.layout.custom_simple_spinner_item, null);
                        }

                        final TextView levelNameTextView = (TextView) v.findViewById(android.R.id.text1);

                        levelNameTextView.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));
                        levelNameTextView.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));

                        final MapLevel level = getItem(position);
                        levelNameTextView.setText(level.getName());

                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent)
                    {
                        View v = convertView;

                        // New dropdown rows come from getDropdownViewForListNavigation, which
                        // gives them a pressed-state background.
                        if (convertView == null)
                        {
                            v = getDropdownViewForListNavigation();
                        }

                        final TextView levelNameTextView = (TextView) v.findViewById(android.R.id.text1);
                        levelNameTextView.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));

                        final MapLevel level = getItem(position);
                        levelNameTextView.setText(level.getName());

                        return v;
                    }
                };
                getFlockActionBar().setListNavigationCallbacks(mSpinnerAdapter, this);
            }
            else
            {
                getFlockActionBar().setTitle(R.string.map);
            }

            // Linked with several levels: LEVEL_LOADER_ID first finds the item's level, and
            // selecting that level through the navigation callbacks loads its booths. In all other
            // cases the first level's booths load directly.
            if (isLinked && levels.size() > 1)
            {
                getLoaderManager().restartLoader(LEVEL_LOADER_ID, null, this);
            }
            else if (mGoogleMap != null)
            {
                Bundle bundle = new Bundle();
                bundle.putString(LEVEL_ID, getFirstLevelId());
                restartBoothLoader(bundle);
            }
        }
    }

    /**
     * Falls back to "0" for a null or empty list, the same default onCreateLoader uses when no
     * bundle is given.
     */
    private String getFirstLevelId()
    {
        List<MapLevel> mapLevels = StateManager.getMapLevels(mContext);

        String firstLevelId;
        if (mapLevels == null || mapLevels.isEmpty())
        {
            firstLevelId = "0";
        }
        else
        {
            firstLevelId = mapLevels.get(0).getId();
        }

        return firstLevelId;
    }

    /**
     * Linear search by id that returns the first match, or null when no level has this id.
     */
    private MapLevel getMapLevelById(String levelId)
    {
        MapLevel mapLevelResult = null;

        List<MapLevel> mapLevelList = StateManager.getMapLevels(getActivity());

        for (MapLevel mapLevel : mapLevelList)
        {
            if (mapLevel.getId().equals(levelId))
            {
                mapLevelResult = mapLevel;
                break;
            }
        }

        return mapLevelResult;
    }

    private void restartBoothLoader(Bundle bundle)
    {
        // restartLoader replaces any loader with this id, so the query always uses the new
        // bundle's level id instead of the earlier one.
        getLoaderManager().restartLoader(BOOTH_LEVEL_LOADER_ID, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        CursorLoader loader;

        // The level query runs only for a linked item. Any other request, including
        // LEVEL_LOADER_ID without a link, falls through to a booth-by-level query.
        if (id == LEVEL_LOADER_ID && isLinked)
        {
            loader = new CursorLoader(mContext, BoothTable.buildBoothByItemId(mItemToFocus), LevelQuery.PROJECTION, null, null, null);
        }
        else
        {
            // "0" is used when no bundle is given; a bundle without LEVEL_ID yields null here.
            String levelId = "0";
            if (bundle != null)
                levelId = bundle.getString(LEVEL_ID);

            loader = new CursorLoader(mContext, BoothTable.buildBoothByLevelId(levelId), ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null, null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {
        if (cursor != null)
        {
            if(cursorLoader.getId() == LEVEL_LOADER_ID)
            {
                // Reads only the first row: the linked item's level id at column LevelQuery.LEVEL.
                if (cursor.moveToFirst())
                {
                    final String level = cursor.getString(LevelQuery.LEVEL);
                    if (level != null && isAdded())
                    {
                        try
                        {
                            // Posted to run after this loader callback. The level's display order
                            // is used as the navigation position, which relies on the two
                            // matching.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MapLevel mapLevel = getMapLevelById(level);
                                    getFlockActionBar().setSelectedNavigationItem(mapLevel.getDisplayOrder());
                                }
                            });
                        }
                        catch (NumberFormatException nfe)
                        {
                            DDLog.e(DDLog.DEFAULT_TAG, nfe.getMessage(), nfe);

                            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            else
            {
                // Each booth load starts over: a new map, a hidden panel, no highlight, and no
                // cluster items or markers, so booths of the previous level don't remain.
                mExhibitorBoothMap = new HashMap<String, ExhibitorBooth>();

                clearSelectedInfo();
                if (mHighlightedBooth != null)
                    mHighlightedBooth.remove();

                mClusterManager.clearItems();
                mClusterManager.getClusterMarkerCollection().clear();
                mClusterManager.getMarkerCollection().clear();

                // Each row becomes one ExhibitorBooth positioned through mMapPositionProvider and
                // goes into both the id map and the cluster manager; cluster() then redraws once
                // for the whole level.
                while (cursor.moveToNext())
                {
                    ExhibitorBooth exhibitorBooth = new ExhibitorBooth(cursor, mMapPositionProvider);

                    mExhibitorBoothMap.put(exhibitorBooth.getItemId(), exhibitorBooth);
                    mClusterManager.addItem(exhibitorBooth);
                }
                mClusterManager.cluster();


                // The linked item is focused only when its booth belongs to the level just loaded.
                // The call is posted because focusBooth commits a fragment transaction, which is
                // kept out of the loader callback.
                if(isLinked && mExhibitorBoothMap.get(mItemToFocus) != null && isAdded())
                {
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            focusBooth(mExhibitorBoothMap.get(mItemToFocus));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader)
    {

    }

    /**
     * Selecting a booth draws its highlight, replaces the details fragment, updates the header,
     * resets the route and anchors the panel, which in turn triggers onPanelAnchored to move the
     * camera.
     */
    private void focusBooth(final ExhibitorBooth item)
    {
        // Only one booth is highlighted at a time.
        if (mHighlightedBooth != null)
        {
            mHighlightedBooth.remove();
        }

        mHighlightedBooth = mGoogleMap.addPolygon(item.createPolygonFromExhibitorBooth(UIUtils.getPrimaryColor(mContext), mMapPositionProvider));

        android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();

        BoothInfoFragment boothInfoFragment = BoothInfoFragment.createInstance(item.getItemId(), item.getItemName());
        ft.replace(R.id.booth_details_containers, boothInfoFragment, "BoothDetailsFragment");
        ft.commit();

        // Supplies the level name shown in the header.
        final MapLevel mapLevel = getMapLevelById(item.getLevelId());

        // The slide animation runs only when the header is visible and already shows a different
        // booth. The header slides out, its data changes when that animation ends, and it slides
        // back in. The listener is replaced on each call, so the latest booth wins.
        if (mInfoContainer.getVisibility() == View.VISIBLE && item != mAnchoredExhibitorBooth)
        {
            mSlideOut.setAnimationListener(new Animation.AnimationListener() {
                                               @Override
                                               public void onAnimationStart(Animation animation) {

                                               }

                                               @Override
                                               public void onAnimationRepeat(Animation animation) {

                                               }

                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                   mInfoHeader.setData(item.getItemName(), mapLevel.getName(), item.getBoothName(), item.getItemId());
                                                   mInfoHeader.startAnimation(mSlideIn);
                                               }
                                           }
            );

            mInfoHeader.startAnimation(mSlideOut);
        }
        else
        {
            mInfoHeader.setData(item.getItemName(), mapLevel.getName(), item.getBoothName(), item.getItemId());
        }

        float maxZoom = (mGoogleMap.getMaxZoomLevel() + FOCUS_ZOOM_CORRECTION);
        mInfoContainer.setVisibility(View.VISIBLE);

        // Assigned only after the header step, because the comparison above needs the previous
        // booth.
        mAnchoredExhibitorBooth = item;

        //Setup wayfinding fields
        mFromExhibitorBooth = null;
        // Each focus starts a fresh route with this booth as the end and no start, dropping
        // earlier picks.
        mToExhibitorBooth = item;
        refreshWayfindingText();

        // Replaced on every focus, so the profile button always opens the booth shown now.
        mViewProfileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(item.getItemId(), mContext);
                mContext.startActivity(intent);
            }
        });

        // Anchoring calls onPanelAnchored, which zooms to the booth and widens the drag area.
        mSlidingUpPanelLayout.anchorPanel();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId)
    {
        // Clears the old selection first, so its panel and highlight are gone before the new
        // level's booths load.
        clearSelectedInfo();

        MapLevel item = mSpinnerAdapter.getItem(itemPosition);
        Bundle bundle = new Bundle();
        bundle.putString(LEVEL_ID, item.getId());
        restartBoothLoader(bundle);

        // Tiles for the chosen level are built, then the camera returns to the start position.
        createMapTiles(item.getId());

        animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));

        return true;
    }

    private void clearSelectedInfo()
    {
        mAnchoredExhibitorBooth = null;
        // Hiding the panel leads to onPanelHidden, which removes the highlight polygon.
        mSlidingUpPanelLayout.hidePanel();
    }

    private View getDropdownViewForListNavigation()
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dropdownView = inflater.inflate(R.layout.main_navigation_list_item, null);
        LinearLayout linearLayout = (LinearLayout) dropdownView.findViewById(R.id.dropdown_linearLayout);

        int color = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        // The row background switches to a medium-opacity primary color while pressed.
        int pressedColor = UIUtils.getMediumOpacityPrimaryColor(getActivity());
        linearLayout.setBackgroundDrawable(UIUtils.getStateListDrawable(pressedColor, color));

        return dropdownView;
    }

    @Override
    public boolean onBackButtonPressed(int keyCode)
    {
        boolean handled = false;

        // Back collapses an expanded or anchored panel and is consumed; otherwise the base class
        // decides.
        if((mSlidingUpPanelLayout != null) && (mSlidingUpPanelLayout.isPanelExpanded() || mSlidingUpPanelLayout.isPanelAnchored()))
        {
            mSlidingUpPanelLayout.collapsePanel();
            handled = true;
        }
        else
        {
            handled = super.onBackButtonPressed(keyCode);
        }

        return handled;
    }

    private interface LevelQuery
    {
        /**
         * Index of the single projected column, level_id, in the level cursor.
         */
        int LEVEL = 0;
        String[] PROJECTION = {
                "booth.level_id"
        };
    }

    @Override
    public void userContextCacheUpdated()
    {
        // Cache updates can change bookmark state, so the header icon is redrawn.
        mInfoHeader.updateBookmarkIcon();
    }

    //Tracking
    @Override
    public String getViewTrackerConstant()
    {
        // View name attached to metrics from this screen.
        return "map";
    }

    private void trackStartMapsSearchText()
    {
        // Records a user-action metric when the exhibitor list search starts, tagged with this
        // screen's view name.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("entermapsearchtextfield")
                .addMetadata("view", getViewTrackerConstant())
                .track();
    }
}
