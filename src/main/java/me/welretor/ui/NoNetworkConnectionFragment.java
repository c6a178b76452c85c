package me.welretor.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * A "no network connection" banner that the host activity shows and hides; while in front it
 * follows the device's connectivity and has the host show or hide it.
 */
public class NoNetworkConnectionFragment extends Fragment {

    private View mFrame;

    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            followConnectivity();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFrame = inflater.inflate(R.layout.no_network_connection_frame, container, false);
        return mFrame;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        followConnectivity();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mConnectivityReceiver);
        super.onPause();
    }

    private void followConnectivity() {
        NetworkInfo network = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        BaseFragmentActivity host = (BaseFragmentActivity) getActivity();
        if (network != null && network.isConnected()) {
            host.hideNetworkErrorFrame();
        } else {
            host.showNetworkErrorFrame();
        }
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
