package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Lists the exhibitors on the map; when picking, it returns the chosen ExhibitorBooth as
 * MapsFragment.SELECTED_BOOTH_KEY. Compile-only for now.
 */
public class MapsExhibitorListFragmentActivity extends BaseFragmentActivity {

    public static Intent createMapsExhibitorFragmentIntent(Context context) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }

    public static Intent createMapsExhibitorFragmentIntent(Context context, String selectedLevelId, String excludedBoothId) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }

    public static Intent createMapsExhibitorFragmentIntent(Context context, ArrayList<String> exhibitorIds) {
        return new Intent(context, MapsExhibitorListFragmentActivity.class);
    }
}
