package me.welretor.util;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Adds the quick-search action to a menu and reports queries to a SearchHandler.
 */
public class SearchHelper {

    public static void setupQuickSearch(Menu menu, MenuInflater inflater, SearchHandler handler) {
    }

    public interface SearchHandler {
        void onSearch(String filter);

        void onSearchClose();
    }
}
