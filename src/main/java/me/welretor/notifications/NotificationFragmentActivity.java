package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.ui.BaseNavigationDrawerFragmentActivity;

/**
 * Hosts NotificationFragment, which expects a BaseNavigationDrawerFragmentActivity as its host.
 * Opening the screen brings the newest notifications from the server.
 */
public class NotificationFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NotificationFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on every creation, including recreation after a rotation, and each time the
        // table's rows are replaced again.
        getNotificationsManager().fetchNotifications();
    }

    @Override
    protected Fragment onCreatePane() {
        return new NotificationFragment();
    }
}
