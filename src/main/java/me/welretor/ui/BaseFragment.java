package me.welretor.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import me.welretor.analytics.Metric;

/**
 * Base of the app's fragments: action bar access, back-key hook and a page-view metric on resume.
 */
public class BaseFragment extends Fragment {

    /** Called by the host activity on a back press; true means the fragment consumed it. */
    public boolean onBackButtonPressed(int keyCode) {
        // The default leaves the back press to the host activity.
        return false;
    }

    /** The host activity's support action bar, or null when the host has none. */
    public ActionBar getFlockActionBar() {
        // This is also null while detached, because getActivity() is then null.
        return getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    public void setFlockActionBarTitle(String title) {
        ActionBar actionBar = getFlockActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setFlockActionBarTitle(int titleRes) {
        ActionBar actionBar = getFlockActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleRes);
        }
    }

    /** The view name reported in metrics; null means the view is not tracked. */
    public String getViewTrackerConstant() {
        return null;
    }

    protected void trackFragmentView() {
        if (getViewTrackerConstant() != null) {
            Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW).setIdentifier(getViewTrackerConstant()).track();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the fragment counts as another page view.
        trackFragmentView();
    }
}
