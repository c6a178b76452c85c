/*
 * Robolectric tests of the generic item lists: the Speakers list opened from the drawer, its
 * search filter, row recycling, a detach and reattach, the item details screen and the picker that
 * returns a chosen item. The lists group rows under single-letter separator rows, so adapter
 * positions count these headers. In the speakers list, A is 0, Ada 1, Alan 2, G 3 and Grace 4.
 * Each test selects event e1 with the flag off and builds row views straight from the adapter.
 */
package me.welretor.ui.itemlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import me.welretor.EventE1Test;
import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

public class ItemListsTest extends EventE1Test {

    /**
     * Set by openSpeakers and used afterwards for intents, the toolbar and the fragment manager,
     * so openSpeakers must run before it is read.
     */
    private MainActivity activity;

    /**
     * Builds a new MainActivity on each call and returns the fragment opened by its Speakers
     * drawer row.
     */
    private BaseItemsListFragment openSpeakers() {
        activity = Robolectric.setupActivity(MainActivity.class);
        return (BaseItemsListFragment) openFromDrawer(activity, "Speakers");
    }

    /** Each row's text: the separator's title or the item's name. */
    private static List<String> texts(ListAdapter rows, ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            // Separator rows are bare TextViews, while item rows are layouts whose name sits in
            // generic_list_item_text.
            texts.add(String.valueOf(row instanceof TextView ? ((TextView) row).getText() : text(row, R.id.generic_list_item_text)));
        }
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Row 4 (Grace Hopper) carries a description, two-letter initials in the icon's second child
     * and the id e1-sp2 in cursor column 1, while row 3, the G separator, is disabled. Clicking
     * row 4 must start the same intent that createItemDetailsIntent builds for e1-sp2.
     */
    @Test
    public void aListRowOfTheDrawerShowsItsItemsInSectionsAndATapOpensTheDetails() {
        inEventE1(false);
        ListView list = (ListView) openSpeakers().getAbsListView();
        ListAdapter rows = rowsOf(list);
        assertEquals("[A, Ada Lovelace, Alan Turing, G, Grace Hopper]", texts(rows, list).toString());
        View grace = rows.getView(4, null, list);
        assertEquals("Rear Admiral, Navy Labs", text(grace, R.id.generic_list_item_description));
        assertEquals("GH", ((TextView) ((ViewGroup) grace.findViewById(R.id.generic_list_item_icon)).getChildAt(1)).getText().toString());
        assertFalse(rows.isEnabled(3));
        assertEquals("e1-sp2", ((Cursor) rows.getItem(4)).getString(1));

        shadowOf(list).performItemClick(4);
        Intent expected = ItemDetailsFragmentActivity.createItemDetailsIntent("e1-sp2", activity);
        // The intents are compared by their URI form, since Intent does not override equals.
        assertEquals(expected.toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
    }

    /**
     * Typing "hop" must narrow the list to Grace Hopper and her G header, two rows, and collapsing
     * the search must bring back all five rows.
     */
    @Test
    public void searchFiltersByNameAndClosingRestoresTheList() {
        inEventE1(false);
        ListView list = (ListView) openSpeakers().getAbsListView();
        ListAdapter rows = rowsOf(list);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The test waits for the search item to appear on the toolbar before reading it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.menu_search) != null);
        MenuItem search = toolbar.getMenu().findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("hop", false);
        waitFor(() -> rows.getCount() == 2);
        assertEquals("[G, Grace Hopper]", texts(rows, list).toString());

        search.collapseActionView();
        waitFor(() -> rows.getCount() == 5);
        assertEquals("Ada Lovelace", texts(rows, list).get(1));
    }

    /**
     * Zoe Quiet is added without a description and sorts after a new Z separator, at position 6,
     * where her row hides the description. Reusing that view as the convertView for Grace at row 4
     * must make the description visible again with Grace's text.
     */
    @Test
    public void aRecycledRowShowsTheDescriptionAgain() {
        inEventE1(false);
        addItem("e1-sp9", "e1-speakers", "Zoe Quiet", 0, 0, false);
        ListView list = (ListView) openSpeakers().getAbsListView();
        ListAdapter rows = rowsOf(list);
        View row = rows.getView(6, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.generic_list_item_description).getVisibility());
        rows.getView(4, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.generic_list_item_description).getVisibility());
        assertEquals("Rear Admiral, Navy Labs", text(row, R.id.generic_list_item_description));
    }

    /**
     * Detaching and reattaching the fragment rebuilds its list view. Clicking row 1 of the new
     * list must still open Ada's details (e1-sp1).
     */
    @Test
    public void rowsStillOpenAfterTheListViewIsMadeAgain() {
        inEventE1(false);
        BaseItemsListFragment fragment = openSpeakers();
        // Rows are loaded on the first list before the detach.
        rowsOf((ListView) fragment.getAbsListView());
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        ListView list = (ListView) fragment.getAbsListView();
        rowsOf(list);
        shadowOf(list).performItemClick(1);
        Intent expected = ItemDetailsFragmentActivity.createItemDetailsIntent("e1-sp1", activity);
        assertEquals(expected.toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
    }

    /**
     * Opens details for e1-se1 directly from its intent, with no list in between, and checks the
     * name, the date and time range, the location and the description.
     */
    @Test
    public void itemDetailsShowTheItemReadById() {
        inEventE1(false);
        Activity details = Robolectric.buildActivity(ItemDetailsFragmentActivity.class,
                ItemDetailsFragmentActivity.createItemDetailsIntent("e1-se1", app)).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("Opening Keynote", text(root, R.id.item_details_name));
        assertEquals("Wed, Mar 10, 9:00 AM \u2013 10:00 AM", text(root, R.id.item_details_period));
        assertEquals("Main Hall", text(root, R.id.item_details_location));
        assertEquals("Opening Keynote at Welretor Summit.", text(root, R.id.item_details_description));
    }

    /**
     * Given the sessions list in ARGS, the picker must put the tapped Item into the result as the
     * serializable "item" extra, set RESULT_OK and finish.
     */
    @Test
    public void thePickerReturnsTheTappedItem() {
        inEventE1(false);
        Intent intent = new Intent(app, HyveItemsWithTimingsFragmentActivity.class)
                .putExtra("ARGS", "e1-sessions").putExtra("TITLE", "Sessions").putExtra("isUpdate", true);
        Activity picker = Robolectric.buildActivity(HyveItemsWithTimingsFragmentActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.base_list_list);
        ListAdapter rows = rowsOf(list);
        // Position 3 includes any header rows before it, and it must hold Building Offline Apps,
        // whose id is e1-se2.
        assertEquals("Building Offline Apps", texts(rows, list).get(3));
        shadowOf(list).performItemClick(3);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Item item = (Item) shadowOf(picker).getResultIntent().getSerializableExtra("item");
        assertEquals("e1-se2", item.getId());
        assertEquals("Room 1", item.getLocation());
        assertTrue(picker.isFinishing());
    }
}
