package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseTabsFragment;
import me.welretor.ui.agenda.AgendaDayListFragment;
import me.welretor.ui.agenda.AgendaTabsFragment;

/** Anna (g1) in event e1 (Europe/Oslo) with its data dump loaded; drawer rows opened by label. */
public abstract class EventE1Test extends StubServerTest {

    protected void inEventE1(boolean withUserDump) {
        UserContextCacheImpl.getInstance().clear(); // the singleton outlives each test's app
        signInAs("g1", "anna@example.com");
        StateManager.setCurrentEvent(app, event("{\"id\":\"e1\",\"name\":\"Harbour Tech Summit\",\"primaryColor\":\"#2E7D32\",\"timeZone\":\"Europe/Oslo\"}"));
        // The event dump is loaded before the link call; the user dump is loaded only after it has
        // answered.
        loadDump(false);
        if (withUserDump) {
            // A one-element array, because the anonymous callback can only capture effectively
            // final locals.
            boolean[] linked = new boolean[1];
            ServerApi.linkUser("e1", new NetworkRequestCallBack<List<User>>() {
                protected void handleResponse(ApiResponse<List<User>> result) {
                    linked[0] = true;
                }
            });
            waitFor(() -> linked[0]);
            loadDump(true);
        }
    }

    /** Signs Anna in and taps e1 in the event picker, which then downloads the seed's config and dumps. */
    protected SignInEventPickerActivity tapEventE1() {
        UserContextCacheImpl.getInstance().clear();
        signInAs("g1", "anna@example.com");
        SignInEventPickerActivity picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        pickEvent(picker, "Harbour Tech Summit");
        return picker;
    }

    /** Adds an item the server does not know to a list. */
    protected void addItem(String id, String listId, String name, long start, long end, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("list_id", listId);
        values.put("name", name);
        values.put("start_date", start);
        values.put("end_date", end);
        // The favourite flag is stored as 1 or 0.
        values.put("user_fav", favorite ? 1 : 0);
        app.getContentResolver().insert(ItemTable.buildItemUri(id), values);
    }

    /** Clicks the drawer row with this label and returns the screen it put in the content frame. */
    protected Fragment openFromDrawer(MainActivity activity, String label) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter rows = drawer.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Every row whose label matches is clicked. An unknown label clicks nothing, and the
            // method then returns whatever fragment is already in the frame, possibly null.
            if (rows.getItem(i).toString().equals(label)) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        // Rows that start an activity leave this frame unchanged.
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    /** Waits until the list shows rows and returns its adapter. */
    protected static ListAdapter rowsOf(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter();
    }

    protected AgendaTabsFragment openSessions() {
        // Each call sets up a new MainActivity.
        return (AgendaTabsFragment) openFromDrawer(Robolectric.setupActivity(MainActivity.class), "Sessions");
    }

    protected static ListView page(AgendaTabsFragment agenda, int day) {
        // The day's page fragment is attached later, so this waits until its tag can be found.
        waitFor(() -> agenda.getChildFragmentManager().findFragmentByTag(BaseTabsFragment.makeFragmentName(day)) != null);
        return (ListView) ((AgendaDayListFragment) agenda.getChildFragmentManager()
                .findFragmentByTag(BaseTabsFragment.makeFragmentName(day))).getAbsListView();
    }

    protected static View addButton(ListView list, int position) {
        // Builds a fresh row with no convertView, so the button returned is not the one on screen.
        // The position is a list position.
        return rowsOf(list).getView(position, null, list).findViewById(R.id.agenda_list_item_add_to_agenda_button);
    }
}
