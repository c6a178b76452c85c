package me.welretor.util;

import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import me.welretor.R;

/**
 * Adds the quick-search action to a menu and reports queries to a SearchHandler.
 */
public class SearchHelper {

    /**
     * Inflates the search action (a SearchView): each change of its text calls onSearch, and
     * collapsing it calls onSearchClose. Text changes while it is collapsed (the view clearing
     * itself on close) are not reported.
     */
    public static void setupQuickSearch(Menu menu, MenuInflater inflater, final SearchHandler handler) {
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // A one-element array gives the anonymous listeners a flag they can change, since captured
        // locals must be final.
        final boolean[] open = new boolean[1];
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit is treated as a text change; returning true marks it handled, so the
                // SearchView starts no search of its own.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (open[0]) {
                    handler.onSearch(newText);
                }
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the item expand.
                open[0] = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // The flag is cleared before onSearchClose, so the text clearing that follows the
                // collapse is not reported.
                open[0] = false;
                handler.onSearchClose();
                return true;
            }
        });
    }

    public interface SearchHandler {
        void onSearch(String filter);

        void onSearchClose();
    }
}
