/*
 * createInstance stores the item id and name as fragment arguments, which survive re-creation.
 * onCreateView reads them back, shows the name at once, and queries the item's URI for its summary
 * on the calling thread. The details button opens the item screen for the same id.
 */
package me.welretor.ui.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * Details of the focused booth's item: its name and summary, and a button to its details screen.
 */
public class BoothInfoFragment extends Fragment {
    /**
     * Argument keys shared by createInstance and onCreateView.
     */
    private static final String ITEM_ID = "itemId";
    private static final String ITEM_NAME = "itemName";

    public static BoothInfoFragment createInstance(String itemId, String itemName) {
        BoothInfoFragment fragment = new BoothInfoFragment();
        Bundle args = new Bundle();
        args.putString(ITEM_ID, itemId);
        args.putString(ITEM_NAME, itemName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.booth_info, container, false);
        // Declared final so the click listener below can capture it.
        final String itemId = getArguments().getString(ITEM_ID);
        ((TextView) view.findViewById(R.id.booth_info_name)).setText(getArguments().getString(ITEM_NAME));

        // Only the summary column is requested, so it sits at index 0 of the cursor.
        Cursor cursor = getActivity().getContentResolver().query(ItemTable.buildItemUri(itemId), new String[]{ItemTable.ItemColumns.SUMMARY}, null, null, null);
        if (cursor != null) {
            // If the item has no row, the summary view keeps whatever the layout gave it.
            if (cursor.moveToFirst()) {
                ((TextView) view.findViewById(R.id.booth_info_summary)).setText(cursor.getString(0));
            }
            // Closed here because the cursor is not handed to any loader or adapter.
            cursor.close();
        }

        view.findViewById(R.id.booth_info_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ItemDetailsFragmentActivity.createItemDetailsIntent(itemId, getActivity()));
            }
        });
        return view;
    }
}
