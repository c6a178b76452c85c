/*
 * Picks a booth from a list that a CursorLoader fills. The factory methods put the filters into
 * the intent, and onCreateLoader turns them into one provider query. onLoadFinished refills the
 * adapter with ExhibitorBooth rows, and a tap returns the tapped booth with RESULT_OK and
 * finishes. The intent is read again on each loader creation, so the filters stay fixed for the
 * activity's life. The ListView is built in code and added to root_container.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.dao.DAOUtils;
import me.welretor.db.tables.BoothTable;

/**
 * Lists the exhibitors on the map: all booths, the given exhibitors' booths, or one level's booths
 * but the excluded one. The picked booth goes back as MapsFragment.SELECTED_BOOTH_KEY.
 */
public class MapsExhibitorListFragmentActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Only the exhibitor-id factory sets this extra. When it is present it outranks the level
     * filter in onCreateLoader.
     */
    private static final String EXHIBITOR_IDS_KEY = "exhibitorIdsKey";

    /**
     * Filled only by onLoadFinished, which clears it first, so each load replaces the rows rather
     * than adding to them.
     */
    private ArrayAdapter<ExhibitorBooth> mAdapter;

    public static Intent createMapsExhibitorFragmentIntent(Context context) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }

    /**
     * onCreateLoader reads both extras: the level chooses the level's booths URI, and the excluded
     * booth id becomes the only selection argument.
     */
    public static Intent createMapsExhibitorFragmentIntent(Context context, String selectedLevelId, String excludedBoothId) {
        return createMapsExhibitorFragmentIntent(context).putExtra(MapsFragment.SELECTED_LEVEL_KEY, selectedLevelId)
                .putExtra(MapsFragment.EXCLUDED_BOOTH_ID_KEY, excludedBoothId);
    }

    /**
     * The ids become an IN clause. No level is set by this intent, so the query runs against all
     * booths.
     */
    public static Intent createMapsExhibitorFragmentIntent(Context context, ArrayList<String> exhibitorIds) {
        return createMapsExhibitorFragmentIntent(context).putStringArrayListExtra(EXHIBITOR_IDS_KEY, exhibitorIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.exhibitor_list);
        // simple_list_item_2 has two lines. getView overwrites both after super has filled text1,
        // so each row shows item name over booth name.
        mAdapter = new ArrayAdapter<ExhibitorBooth>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getItemName());
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).getBoothName());
                return view;
            }
        };
        ListView listView = new ListView(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ExhibitorBooth itself goes back as a Serializable extra, so the caller gets
                // the whole booth and not just an id.
                setResult(Activity.RESULT_OK, new Intent().putExtra(MapsFragment.SELECTED_BOOTH_KEY, mAdapter.getItem(position)));
                finish();
            }
        });
        ((ViewGroup) findViewById(R.id.root_container)).addView(listView);
        // Loader id 0 with no args, because every filter comes from the intent. initLoader reuses
        // an existing loader after a configuration change and delivers its data again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String levelId = getIntent().getStringExtra(MapsFragment.SELECTED_LEVEL_KEY);
        ArrayList<String> exhibitorIds = getIntent().getStringArrayListExtra(EXHIBITOR_IDS_KEY);
        String selection = null;
        String[] selectionArgs = null;
        // The exhibitor list wins. If a level were also set, the level would still choose the URI,
        // but its excluded booth would be ignored. For ids [a, b] the clause gets one placeholder
        // per id and the args are {a, b}.
        if (exhibitorIds != null) {
            selection = "booth.item_id IN (" + DAOUtils.makePlaceholders(exhibitorIds.size()) + ")";
            selectionArgs = exhibitorIds.toArray(new String[exhibitorIds.size()]);
        } else if (levelId != null) {
            selection = "booth.booth_id != ?";
            selectionArgs = new String[]{getIntent().getStringExtra(MapsFragment.EXCLUDED_BOOTH_ID_KEY)};
        }
        // Rows are sorted by item name using the device locale's collation.
        return new CursorLoader(this, levelId != null ? BoothTable.buildBoothByLevelId(levelId) : BoothTable.buildAllBoothsUri(),
                ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, selection, selectionArgs, "items.name COLLATE LOCALIZED");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mAdapter.clear();
        // Rewinds first, because a loader can deliver the same cursor again after its position has
        // already moved past the end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // Each row becomes its own ExhibitorBooth, built with the shared FLOOR_PLAN_POSITIONS,
            // so the adapter does not depend on the cursor staying open.
            mAdapter.add(new ExhibitorBooth(cursor, BaseMapFragment.FLOOR_PLAN_POSITIONS));
        }
    }

    /**
     * Nothing to release: the adapter holds ExhibitorBooth objects, not the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
