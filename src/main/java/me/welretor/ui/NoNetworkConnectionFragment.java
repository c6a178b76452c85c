package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;

/**
 * A "no network connection" banner that the host activity shows and hides.
 */
public class NoNetworkConnectionFragment extends Fragment {

    private View mFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFrame = inflater.inflate(R.layout.no_network_connection_frame, container, false);
        return mFrame;
    }

    @Override
    public void onDestroyView() {
        mFrame = null;
        super.onDestroyView();
    }

    public void showNoNetworkErrorFrame() {
        if (mFrame != null) {
            mFrame.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoNetworkErrorFrame() {
        if (mFrame != null) {
            mFrame.setVisibility(View.GONE);
        }
    }
}
