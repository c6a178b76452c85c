/*
 * Base activity that sets up a toolbar-backed action bar in the stored brand color and reports
 * foreground and background changes to WelreTorApplication. While paused, each instance listens
 * for SUICIDE_ACTION and finishes when it arrives. The receiver is registered in onPause and
 * unregistered in onResume and onDestroy. A back press goes first to the fragment in
 * root_container and reaches the framework only when that fragment does not consume it. Static
 * helpers convert between an Intent and a fragment argument Bundle, keeping the data URI under
 * "_uri".
 */
package me.welretor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CrashReportUtils;

/**
 * A base activity to handle the lifecycle of an app through various activities (application entered background, stopped, foregrounded and created)
 */
public class BaseFragmentActivity extends ActionBarActivity {

    /**
     * Broadcast action that makes each paused instance call finish(). An instance in front has no
     * receiver registered, so it ignores the broadcast.
     */
    public static final String SUICIDE_ACTION = "me.welretor.suicide";
    // An options menu reference to toggle items (e.g. a refresh) in the app container
    protected Menu mOptionsMenu;
    // A broadcast receiver to listen for certain broadcasts (e.g. a suicide broadcast to close activities)
    protected BroadcastReceiver mSuicideReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout from getLayoutToInflate must contain a Toolbar with id toolbar, because that
        // view becomes the support action bar whose background is set below.
        setContentView(getLayoutToInflate());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Retrieve any action bar customizations
        String primaryColor = StateManager.getPrimaryColor(this);
        // Set the action bar's background color (branding)
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(UIUtils.getCustomColor(primaryColor,
                R.color.action_bar_background, this)));
    }

    /**
     * Subclasses override this to inflate a different layout, which still needs the toolbar view
     * that onCreate looks up.
     */
    protected int getLayoutToInflate() {
        return R.layout.base_fragment_container;
    }

    public void setFlockActionBarTitle(int id) {
        getSupportActionBar().setTitle(id);
    }
    public void setFlockActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    public void setFlockActionBarDrawable(Drawable drawable) {
        getSupportActionBar().setBackgroundDrawable(drawable);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with no parent and passes the view to the View overload, so every layout set by
        // id fills the window with MATCH_PARENT width and height.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Drops the receiver registered in the last onPause, so the suicide broadcast only closes
        // activities that are not in front.
        if (mSuicideReceiver != null) {
            unregisterReceiver(mSuicideReceiver);
        }
        WelreTorApplication.onAppReturnedToForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSuicideReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(SUICIDE_ACTION)) {
                    finish();
                }
            }
        };
        IntentFilter filter = new IntentFilter(SUICIDE_ACTION);
        registerReceiver(mSuicideReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The application is told it went to the background only when Utils reports the whole app
        // as backgrounded, not on every activity stop.
        if (Utils.isApplicationBroughtToBackground()) {
            WelreTorApplication.onAppInBackground();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSuicideReceiver != null) {
            unregisterReceiver(mSuicideReceiver);
        }
    }

    /**
     * Builds arguments for the primary fragment from the intent
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        // A null intent gives an empty bundle. The data URI is stored first and all extras are
        // copied after it, so an extra that is itself named "_uri" replaces the URI.
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Converts arguments bundle to intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        // Reverses intentToFragmentArguments: "_uri" becomes the intent data and is removed from
        // the extras, while every other key is copied. For example, a bundle holding "_uri" and
        // "id" gives an intent with that data and only "id" as an extra.
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so updateRefreshStatus can find the refresh item later. Calls made before the menu
        // exists return without effect.
        mOptionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * This refresh is the spinning progress indicator at the top, not the 'reset' indicator
     */
    public void updateRefreshStatus(boolean syncing) {
        if (mOptionsMenu == null) {
            return;
        }

        final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            // true replaces the refresh item's view with the indeterminate progress layout, and
            // false clears it so the item shows normally again. Nothing happens if the menu has no
            // menu_refresh item.
            if (syncing) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }

    /**
     * Displays a general message that tells the user there is no internet connection
     */
    public void showNetworkErrorFrame() {
        // Acts only if the layout holds a fragment with id no_network_connection_fragment, and
        // otherwise does nothing. hideNetworkErrorFrame uses the same lookup.
        NoNetworkConnectionFragment noNetworkFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);
        if (noNetworkFragment != null) {
            noNetworkFragment.showNoNetworkErrorFrame();
        }
    }

    public void hideNetworkErrorFrame() {
        NoNetworkConnectionFragment noNetworkFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);
        if (noNetworkFragment != null) {
            noNetworkFragment.hideNoNetworkErrorFrame();
        }
    }

    //intercept the back button so that the earlier fragments back stack will be maintained
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back presses are offered to the root fragment, and only when it is a BaseFragment
        // or BaseListFragment. An exception there is reported and the press counts as unhandled,
        // so the framework still gets it.
        boolean backPressHandled = false;

        Fragment rootFragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        if (rootFragment != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (rootFragment instanceof BaseFragment) {
                        backPressHandled = ((BaseFragment) rootFragment).onBackButtonPressed(keyCode);
                    } else if (rootFragment instanceof BaseListFragment) {
                        backPressHandled = ((BaseListFragment) rootFragment).onBackButtonPressed(keyCode);
                    }
                } catch (Exception e) {
                    CrashReportUtils.reportException(e);
                }
            }
        }

        if (!backPressHandled) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // An unconsumed back press may leave the app, so the background check runs here
                // too before the default handling. A consumed press returns true and stops.
                if (Utils.isApplicationBroughtToBackground()) {
                    WelreTorApplication.onAppInBackground();
                }
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }
}
