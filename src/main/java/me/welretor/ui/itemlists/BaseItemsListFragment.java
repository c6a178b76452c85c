/*
 * Lists the items of one list from a content provider through a sectioned cursor adapter and
 * offers in-place search. reloadFromFragment turns the fragment arguments into an intent and takes
 * the list id from it: for a search URI it is the data URI's third path segment, otherwise the
 * "ARGS" extra. It then builds a fresh adapter, and onActivityCreated attaches that adapter and
 * starts the main loader. Typing a search swaps the main loader for a search loader keyed by the
 * filter text, and closing search swaps back. The inner adapter hands row creation and binding to
 * the fragment, and a click opens item details and records a metric.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.ListType;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.util.SearchHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.CursorSectionAdapter;

import org.apache.commons.lang3.StringUtils;

public class BaseItemsListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, UtilCursor.IItemsQuery, SearchHelper.SearchHandler {

    /**
     * The two loader ids feed the same adapter; onSearch and onSearchClose each destroy the other
     * loader so only one delivers rows.
     */
    protected static final int ITEM_LIST_FRAGMENT_IDENTIFIER = 1;
    protected static final int SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER = 103;
    public static final int LIST_SECTION_SEPERATOR = R.layout.list_section_separator;
    /**
     * Bundle key under which onSearch passes the filter text to the search loader.
     */
    protected static final String SEARCH_FILTER = "search_filter";
    private CursorSectionAdapter mAdapter;
    private String mListId;
    private String mtopBarTitle;
    private String mEventTimeZone;
    private Context mContext;
    private Intent mIntent;
    private View mLoadingView;
    private TextView mEmptyView;
    private String mFilter;
    /**
     * Passed as the loader args when the main loader restarts on search close, then cleared; the
     * main-loader branch of onCreateLoader does not read its args.
     */
    protected Bundle mPreSearchBundle;
    private ListType listType = ListType.REGULAR;
    private boolean isSearchEnabled = true;
    /**
     * Limits the search-text metric to the first onSearch call; nothing here resets it.
     */
    private boolean isTextViewEnterTextTracked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);
        // Runs before the time zone lookup and sets up the intent, list id, title and adapter.
        reloadFromFragment(getArguments());
        // The event time zone formats upcoming periods in setItemDescriptionView; it stays null
        // when no event config exists.
        Admin eventConfig = CloudConfigFileManager.getEventConfig(mContext);
        if (eventConfig != null)
            mEventTimeZone = eventConfig.getTimeZone();
    }

    /**
     * Rebuilds state from a set of arguments: when an adapter already exists, it detaches that
     * adapter and destroys the main loader before creating a new one. The loader is not restarted
     * here; onActivityCreated does that on first creation.
     */
    public void reloadFromFragment(Bundle args) {

        Intent intent = BaseNavigationDrawerFragmentActivity
                .fragmentArgumentsToIntent(args);
        setIntent(intent);
        // Must come after setIntent, because getIntentArgs and isSearch read getIntent().
        getIntentArgs();

        mtopBarTitle = getIntent().getStringExtra("TITLE");

        if (getAdapter() != null) {
            setListAdapter(null);
            getLoaderManager().destroyLoader(ITEM_LIST_FRAGMENT_IDENTIFIER);
        }
        setAdapter(createCursorAdapter());
        setFlockActionBarTitle(mtopBarTitle);

        // Search results use standard navigation without the list navigation
        if (isSearch()) {
            getFlockActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            getFlockActionBar().setListNavigationCallbacks(null, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Single-choice mode is set only when the list is a ListView; other AbsListView kinds skip
        // it.
        if(getAbsListView() instanceof ListView)
            getAbsListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getAbsListView().setFastScrollEnabled(true);
        setListAdapter(getAdapter());
        // restartLoader discards any existing main loader, so a fresh query runs each time the
        // activity is created.
        getLoaderManager().restartLoader(ITEM_LIST_FRAGMENT_IDENTIFIER, null, this);
        createCustomEmptyView();
    }

    /**
     * Builds a centred layout that holds a hidden "no items" text and a loading spinner, adds it
     * to the list's parent and makes it the empty view. While rows are loading the spinner shows;
     * onLoadFinished then hides the spinner and reveals the text.
     */
    protected void createCustomEmptyView() {
        LinearLayout emptyLayout = new LinearLayout(getActivity());
        emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyLayout.setGravity(Gravity.CENTER);

        mEmptyView = new TextView(getActivity());
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mEmptyView.setId(R.id.empty_list_textview);
        mEmptyView.setText(getEmptyViewText());
        mEmptyView.setVisibility(View.GONE);

        emptyLayout.addView(mEmptyView);

        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
        mLoadingView.setId(R.id.loading_spinner);

        emptyLayout.addView(mLoadingView);

        ((ViewGroup)getAbsListView().getParent()).addView(emptyLayout);

        getAbsListView().setEmptyView(emptyLayout);
    }

    protected String getEmptyViewText() {
        // The text is the "no" string, a space and the action bar title; with no title it falls
        // back to nothing_here_.
        return getFlockActionBar().getTitle() != null ?
                getString(R.string.no) + " " + getFlockActionBar().getTitle() : getString(R.string.nothing_here_);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cl = null;

        if (id == SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER) {
            // Returns null when there is no activity or no args. An empty filter becomes one
            // space, so buildSearchUri never receives an empty string. Results are sorted by name
            // with SQLite's LOCALIZED collation.
            if (getActivity() != null && args != null) {
                String searchFilter = args.getString(SEARCH_FILTER);
                if(StringUtils.isEmpty(searchFilter)) {
                    searchFilter = " ";
                }
                Uri searchUri = ItemTable.buildSearchUri(getListId(), searchFilter);
                cl = new CursorLoader(getActivity(), searchUri, UtilCursor.IItemsQuery.PROJECTION, null, null, "name COLLATE LOCALIZED");
            }
        }else if (id == ITEM_LIST_FRAGMENT_IDENTIFIER) {
            Uri uri = ItemTable.buildGetByTopicUri(getListId());
            // No sort order is given, so rows come in the provider's default order.
            cl = new CursorLoader(getActivity(),  uri, UtilCursor.IItemsQuery.PROJECTION, null,null,null);
        }
        // An id other than the two loader ids yields null.
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        getAdapter().changeCursor(cursor);
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }

        // Revealed after every load; as part of the empty view it appears only when the list has
        // no rows.
        if(mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader
    ) {
        // Drops the adapter's reference to the cursor the loader is resetting.
        getAdapter().changeCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(isSearchEnabled()) {
            SearchHelper.setupQuickSearch(menu, inflater, this);
        }
    }

    @Override
    public void onSearch(String filter) {
        if(!isTextViewEnterTextTracked) {
            trackSearchTextChange();
            isTextViewEnterTextTracked = true;
        }
        mFilter = filter;
        // onLoadFinished does not check which loader delivered, so a live main loader could
        // overwrite search results; it is destroyed first.
        getLoaderManager().destroyLoader(ITEM_LIST_FRAGMENT_IDENTIFIER);
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString(SEARCH_FILTER, filter);
        // Each call restarts the search loader with the new args, replacing the previous query.
        getLoaderManager().restartLoader(SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER, loaderArgs, this);
    }

    @Override
    public void onSearchClose() {
        mFilter = null;
        getLoaderManager().destroyLoader(SEARCH_ITEM_LIST_FRAGMENT_IDENTIFIER);
        getLoaderManager().restartLoader(ITEM_LIST_FRAGMENT_IDENTIFIER, mPreSearchBundle, this);
        mPreSearchBundle = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // When the menu is rebuilt while a filter is active, the search view is expanded again and
        // refilled without submitting. A blank filter such as "  " is not restored.
        if(StringUtils.isNotBlank(mFilter)) {
            MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
            if(searchMenuItem != null) {
                SearchView searchView = ((SearchView)searchMenuItem.getActionView());
                if(searchView != null) {
                    searchView.setIconified(false);
                    searchView.setQuery(mFilter, false);
                }
            }
        }
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        startItemOnClickActivity(l, v, position, id);

    }

    protected CursorSectionAdapter createCursorAdapter(){
        // Column 4 of the cursor is used for grouping sections
        return new CustomCursorAdapter(getActivity(), null,  LIST_SECTION_SEPERATOR,  NAME);
    }

    protected boolean getCanAdd() {

        boolean result = StateManager.isBundledApp(getActivity());
        // True only for a bundled app whose config does not enable DISABLE_ITEM_ADDITIONS; a
        // missing setting counts as false.
        return result && !CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.DISABLE_ITEM_ADDITIONS, false) ;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public void setIntent(Intent mIntent) {
        this.mIntent = mIntent;
    }

    protected void getIntentArgs(){
        if (isSearch()) {
            Uri uri = getIntent().getData();
            // Takes path segment index 2 of the data URI: for a path a/b/42/c the list id is "42".
            setListId(uri.getPathSegments().get(2));
        } else {
            String listId = getIntent().getStringExtra("ARGS");
            if (listId == null){  // A missing list id means the screen is misconfigured
                Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
            setListId(listId);
        }
    }

    /**
     * True only when the intent carries a data URI that ItemTable.isBusinessSearch accepts.
     */
    protected boolean isSearch() {
        boolean isSearch = false;

        if(getIntent() != null){
            Uri uri = getIntent().getData();
            if(uri != null){
                isSearch = ItemTable.isBusinessSearch(uri);
            }
        }
        return isSearch;
    }

    /**
     * Sections are on by default; the CustomCursorAdapter constructor without a flag reads this,
     * so subclasses can override it.
     */
    protected boolean isSectionEnabled(){
        return true;
    }

    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false, so the adapter attaches the returned row itself.
        return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent, false);
    }

    public void getViewImpl(View convertView, Context context, Cursor cursor) {
        // Column 4 holds the item name, column 3 the image url
        TextView nameView = (TextView) convertView.findViewById(R.id.generic_list_item_text);
        nameView.setText(cursor.getString(NAME));

        TextView description_view = (TextView) convertView.findViewById(R.id.generic_list_item_description);
        setItemDescriptionView(description_view, cursor);

        CircularPersonView image = (CircularPersonView)convertView.findViewById(R.id.generic_list_item_icon);
        String pathToLogoImage = cursor.getString(IMAGE_URL);
        // The image view gets the item name along with the image URL.
        image.setData(pathToLogoImage, cursor.getString(NAME));
    }

    protected void setItemDescriptionView(TextView view, Cursor cursor) {
        // Shown again first, since a recycled row may have been hidden by the last branch.
        view.setVisibility(View.VISIBLE);
        // Timings take precedence over a summary; a row with neither hides the description.
        if(UtilCursor.hasTimigs(cursor)) {
            Date end = new Date(cursor.getLong(END_DATE));
            Date start = new Date(cursor.getLong(START_DATE));
            // Whether the item is past depends only on the end date. Upcoming or ongoing items
            // show the period in the event time zone in the dark colour, while past items show a
            // friendly form of the end time in the normal text colour.
            boolean isInPast = DateUtils.isInPast(end);

            if(!isInPast) {
                view.setTextColor(getResources().getColor(R.color.dark_text_color));
                view.setText(DateUtils.getPeriod(start, end, mEventTimeZone));
            } else {
                view.setText(DateUtils.getFriendlyTime(end));
                view.setTextColor(getResources().getColor(R.color.text_color));
            }
        } else if (UtilCursor.hasSummary(cursor)) {
                String descriptionText = cursor.getString(SUMMARY);
                view.setText(descriptionText);
        } else {
            // No timings or summary: the row view is hidden (shown again at the top for the next item).
            view.setVisibility(View.GONE);
        }

    }

    protected void startItemOnClickActivity(AbsListView l, View v, int position, long id) {
        // The adapter returns the cursor for the clicked position, and the item id is read from
        // its ID column.
        Cursor cursor = (Cursor)getAdapter().getItem(position);
        String itemId = cursor.getString(ID);
        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, mContext);
        // The click is tracked before the details activity starts.
        trackItemClick(itemId);
        startActivity(intent);
    }

    public CursorSectionAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CursorSectionAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    public String getListId() {
        return mListId;
    }

    public void setListId(String mListId) {
        this.mListId = mListId;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    @Override
    protected void trackFragmentView() {
        // Page views are recorded only for REGULAR lists, using the list id as target.
        if(getListType() == ListType.REGULAR) {
            Metric.Builder.create()
                    .setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                    .setIdentifier(getViewTrackerConstant())
                    .setTargetId(mListId).track();
        }
    }

    /**
     * Section cursor adapter that splits the list into sections by a grouping column
     * and delegates item views to the fragment.
     */
    public class CustomCursorAdapter extends CursorSectionAdapter {

        public CustomCursorAdapter(Context context, Cursor c, int id, int groupingColumn) {
            // The section flag comes from the fragment's isSectionEnabled, so a subclass override
            // decides grouping.
            super(context, c, id, groupingColumn, BaseItemsListFragment.this.isSectionEnabled());
        }

        public CustomCursorAdapter(Context context, Cursor c, int id, int groupingColumn, boolean sectionEnabled) {
            super(context, c, id, groupingColumn, sectionEnabled);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Row creation and binding go back to the fragment so subclasses change rows by
            // overriding newViewImpl and getViewImpl.
            return BaseItemsListFragment.this.newViewImpl(context, cursor, parent);
        }

        @Override
        public void bindView(View convertView, Context context, Cursor cursor) {
            BaseItemsListFragment.this.getViewImpl(convertView, context, cursor);
        }
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public boolean isSearchEnabled() {
        return isSearchEnabled;
    }

    public void setSearchEnabled(boolean isSearchEnabled) {
        this.isSearchEnabled = isSearchEnabled;
    }

    private void trackSearchTextChange() {
        // Sent once per fragment instance, guarded in onSearch, with the list id and view
        // constant.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("enterlistsearchtextfield")
                .addMetadata("listid", mListId)
                .addMetadata("view", getViewTrackerConstant())
                .track();
    }

    private void trackItemClick(String itemId) {
        // The list type is lowercased with Locale.US, so REGULAR becomes "regular" whatever the
        // device locale.
        Metric.Builder.create()
                .setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("itembutton")
                .addMetadata("listid", mListId)
                .addMetadata("itemid", itemId)
                .addMetadata("listtype ", getListType().name().toLowerCase(Locale.US))
                .addMetadata("view", getViewTrackerConstant())
                .track();
    }

}
