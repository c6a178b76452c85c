package me.welretor.ui.map;

import android.support.v4.app.Fragment;

/**
 * Details of the focused booth's item. Compile-only for now.
 */
public class BoothInfoFragment extends Fragment {

    public static BoothInfoFragment createInstance(String itemId, String itemName) {
        return new BoothInfoFragment();
    }
}
