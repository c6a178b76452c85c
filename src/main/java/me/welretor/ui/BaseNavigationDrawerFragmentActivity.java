package me.welretor.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.ListType;
import me.welretor.db.tables.BaseDatabaseTable;
import me.welretor.notifications.NotificationFragmentActivity;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.agenda.AgendaTabsFragment;
import me.welretor.ui.agenda.MyAgendaListFragment;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.map.MapsFragment;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.util.DDLog;

/**
 * A screen with a navigation drawer: the current event's lists, then the app's other screens.
 * Subclasses give the pane shown in R.id.root_container and may give their own layout (it needs
 * root_container; a toolbar is added when it has none). Lists and fragment screens open in
 * MainActivity's content frame; activity screens are started.
 */
public abstract class BaseNavigationDrawerFragmentActivity extends BaseFragmentActivity {

    private static final Uri LIST_URI = Uri.parse("content://" + BaseDatabaseTable.AUTHORITY + "/list");
    private static final String EXTRA_DRAWER_FRAGMENT = "drawer_fragment";
    private static final String EXTRA_DRAWER_ARGS = "drawer_args";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private final List<DrawerEntry> mEntries = new ArrayList<DrawerEntry>();
    private ArrayAdapter<DrawerEntry> mDrawerAdapter;
    private NotificationsManager mNotificationsManager;

    /** A drawer row: either a fragment (with arguments) for the content frame, or an activity intent. */
    private static class DrawerEntry {
        final String label;
        final Class<?> fragmentClass;
        final Bundle args;
        final Intent intent;

        DrawerEntry(String label, Class<?> fragmentClass, Bundle args, Intent intent) {
            this.label = label;
            this.fragmentClass = fragmentClass;
            this.args = args;
            this.intent = intent;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    protected abstract Fragment onCreatePane();

    protected int getLayoutRes() {
        return R.layout.base_fragment_container;
    }

    @Override
    protected int getLayoutToInflate() {
        return getLayoutRes();
    }

    @Override
    public void setContentView(View view) {
        View drawer = getLayoutInflater().inflate(R.layout.navigation_drawer_activity, null);
        if (view.findViewById(R.id.toolbar) != null) {
            View ownToolbar = drawer.findViewById(R.id.toolbar);
            ((ViewGroup) ownToolbar.getParent()).removeView(ownToolbar);
        }
        ((ViewGroup) drawer.findViewById(R.id.drawer_content_frame)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.setContentView(drawer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, (Toolbar) findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                refreshDrawer();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerAdapter = new ArrayAdapter<DrawerEntry>(this, android.R.layout.simple_list_item_1, mEntries);
        drawerList.setAdapter(mDrawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                openEntry(mEntries.get(position));
            }
        });
        refreshDrawer();

        if (savedInstanceState == null) {
            Fragment pane = onCreatePane();
            if (pane != null) {
                if (pane.getArguments() == null) {
                    pane.setArguments(intentToFragmentArguments(getIntent()));
                }
                getSupportFragmentManager().beginTransaction().add(R.id.root_container, pane).commit();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(android.support.v4.view.GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String fragmentClass = intent.getStringExtra(EXTRA_DRAWER_FRAGMENT);
        if (fragmentClass != null) {
            showFragment(fragmentClass, intent.getBundleExtra(EXTRA_DRAWER_ARGS), null);
        }
    }

    public NotificationsManager getNotificationsManager() {
        if (mNotificationsManager == null) {
            mNotificationsManager = new NotificationsManager();
        }
        return mNotificationsManager;
    }

    /** Rebuilds the drawer: the event's lists (by display order), then the fixed screens. */
    private void refreshDrawer() {
        mEntries.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(LIST_URI, new String[]{"list_id", "name", "type"}, null, null, "display_order");
            while (cursor != null && cursor.moveToNext()) {
                Bundle args = new Bundle();
                args.putString(BaseListFragment.ARGS, cursor.getString(0));
                args.putString("TITLE", cursor.getString(1));
                mEntries.add(new DrawerEntry(cursor.getString(1), cursor.getInt(2) == ListType.AGENDA.ordinal()
                        ? AgendaTabsFragment.class : BaseItemsListFragment.class, args, null));
            }
        } catch (RuntimeException e) {
            DDLog.e(DDLog.DEFAULT_TAG, "Could not read the lists: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        mEntries.add(new DrawerEntry(getString(R.string.drawer_my_agenda), MyAgendaListFragment.class, null, null));
        mEntries.add(new DrawerEntry(getString(R.string.drawer_leads), null, null, new Intent(this, LeadListFragmentActivity.class)));
        mEntries.add(new DrawerEntry(getString(R.string.drawer_notifications), null, null, NotificationFragmentActivity.createIntent(this)));
        mEntries.add(new DrawerEntry(getString(R.string.drawer_post_update), null, null, new Intent(this, UpdateFragmentActivity.class)));
        mEntries.add(new DrawerEntry(getString(R.string.drawer_map), MapsFragment.class, null, null));
        mEntries.add(new DrawerEntry(getString(R.string.drawer_profile), null, null,
                ProfileDisplayFragmentActivity.createProfileActivityIntent(StateManager.getUserId(this), this)));
        mEntries.add(new DrawerEntry(getString(R.string.drawer_settings), null, null, new Intent(this, DDPreferencesActivity.class)));
        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    /** Opens the drawer's first row: the event's first list, else My agenda. */
    protected void showFirstDrawerEntry() {
        refreshDrawer();
        openEntry(mEntries.get(0));
    }

    private void openEntry(DrawerEntry entry) {
        if (entry.intent != null) {
            startActivity(entry.intent);
        } else if (this instanceof MainActivity) {
            showFragment(entry.fragmentClass.getName(), entry.args, entry.label);
        } else {
            Intent intent = new Intent(this, MainActivity.class)
                    .putExtra(EXTRA_DRAWER_FRAGMENT, entry.fragmentClass.getName())
                    .putExtra(EXTRA_DRAWER_ARGS, entry.args)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /** Replaces the content frame with the entry's fragment. */
    @SuppressWarnings("deprecation")
    private void showFragment(String className, Bundle args, String title) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        if (title != null) {
            actionBar.setTitle(title);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, Fragment.instantiate(this, className, args)).commitNow();
    }
}
