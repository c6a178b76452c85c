package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;

import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows a route between two booths. Compile-only for now.
 */
public class WayfindingMapFragmentActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, ExhibitorBooth from, ExhibitorBooth to,
                                      Collection<ExhibitorBooth> booths, String levelId) {
        return new Intent(context, WayfindingMapFragmentActivity.class);
    }
}
