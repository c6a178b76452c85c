package me.welretor.ui.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.Item;
import me.welretor.ui.itemlists.BaseItemsListFragment;

/**
 * Picks an item (with its timings) of a list; returns it as the "item" extra. The intent carries
 * the list id under ARGS and the title under TITLE, as for any item list.
 */
public class HyveItemsWithTimingsFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ItemPickerFragment fragment = new ItemPickerFragment();
            // intentToFragmentArguments turns the intent into the list fragment's arguments (list
            // id under ARGS, title under TITLE).
            fragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        }
    }

    /** The list's items; a tap ends the activity with RESULT_OK and the tapped Item. */
    public static class ItemPickerFragment extends BaseItemsListFragment {

        @Override
        protected void startItemOnClickActivity(AbsListView l, View v, int position, long id) {
            // The adapter item at position is cast to a Cursor on that row. Item copies it, so the
            // result does not depend on the cursor staying open.
            Item item = new Item((Cursor) getAdapter().getItem(position), true);
            // Callers read the picked Item under the "item" key.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("item", item));
            getActivity().finish();
        }
    }
}
