/*
 * Shows the stored notifications as a list, newest first. The rows come from a CursorLoader on the
 * notifications table, and an inner CursorAdapter binds them one by one. When HelpShift has cached
 * support messages, a header row with their count is added, and tapping it opens the HelpShift
 * inbox. The row count from each load decides whether the clear-all menu item is shown. Clearing
 * and tapping a row both go through the notifications manager that onResume takes from the hosting
 * activity, so those actions rely on onResume having run.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Date;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.User;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.HelpShiftHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SquareImageView;

import org.apache.commons.lang3.StringUtils;

public class NotificationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView notificationsView;
    private NotificationAdapter notificationsAdapter;
    /**
     * The hosting activity, taken in onCreate and used for the loader, the adapter, Picasso and
     * row intents.
     */
    private Context mContext;
    /**
     * Set again in each onResume from the hosting activity; the clear-all item and row clicks both
     * use it.
     */
    private NotificationsManager mNotificationsManager;
    private static final String LIST_SCROLL_POSITION = "notification_list_scroll_position";

    /**
     * Id of the only loader this fragment runs; onCreateLoader ignores the id, so it only has to
     * stay the same across calls to restartLoader.
     */
    private static final int NOTIFICATION_LOADER_ID = 0x7f;
    /**
     * Rows in the last loaded cursor, or 0 after clear-all; only onPrepareOptionsMenu reads it.
     */
    private int mNotificationCount;
    /**
     * Read as {list position, top offset in pixels}; onResume applies it only when it has at least
     * two entries.
     */
    private int[] mCurrentScrollPositionArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
        if(savedInstanceState != null) {
            mCurrentScrollPositionArray = savedInstanceState.getIntArray(LIST_SCROLL_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewGroup = inflater.inflate(R.layout.notifications, container, false);
        notificationsView = (ListView)viewGroup.findViewById(R.id.notifications_list);
        // Starts with no cursor; onLoadFinished swaps in the loaded rows.
        notificationsAdapter = new NotificationAdapter(mContext, null, 0);

        notificationsView.setAdapter(notificationsAdapter);

        HelpShiftHelper hs = new HelpShiftHelper();
        int hsCount = hs.getCacheNotificationCount();
        // With one or more cached support messages a clickable header goes above the
        // notifications; e.g. 3 messages picks the plural string formatted with 3, while 1 picks
        // the single string.
        if(hsCount > 0){
            View headerView = inflater.inflate(R.layout.helpshift_notification_item, notificationsView, false);
            ImageView notificationIcon = ((ImageView) headerView.findViewById(R.id.helpshift_notification_list_item_icon));
            notificationIcon.setImageResource(R.drawable.message);
            TextView supportText = ((TextView) headerView.findViewById(R.id.helpshift_notification_list_item_text));
            String supportMesaage;
            if (hsCount == 1) {
                supportMesaage = getString(R.string.support_messages_header_single, 1);
            } else {
                supportMesaage = getString(R.string.support_messages_header_multilple, hsCount);
            }
            supportText.setText(supportMesaage);
            notificationsView.addHeaderView(headerView, null, true);
            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHelpShiftInbox();
                }
            });
        } else {
            // The empty view is attached only when no header is added.
            notificationsView.setEmptyView(viewGroup.findViewById(android.R.id.empty));
        }
        notificationsView.setItemsCanFocus(true);

        setFlockActionBarTitle(R.string.notifications);
        getFlockActionBar().setDisplayShowTitleEnabled(true);
        // restartLoader rather than initLoader, so each new view queries the table again instead
        // of reusing an earlier result.
        getLoaderManager().restartLoader(NOTIFICATION_LOADER_ID, null, this);

        return viewGroup;
    }

    private void showHelpShiftInbox(){
        // The header can still be clicked after the fragment is detached, when getActivity would
        // return null.
        if(isAdded()) {
            HelpShiftHelper hs = new HelpShiftHelper();
            hs.showInbox(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearAllButton = menu.findItem(R.id.menu_clear_all);
        // The item is only hidden here and never set visible; supportInvalidateOptionsMenu
        // inflates the menu anew, so it comes back once a load reports rows.
        if(clearAllButton != null && mNotificationCount == 0){
            clearAllButton.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_clear_all){
            // Zeroed before invalidating so the clear-all item hides at once, e.g. a count of 5
            // becomes 0, without waiting for the next load.
            mNotificationCount = 0;
            mNotificationsManager.markAllNotificationAsRead();
            getActivity().supportInvalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        super.onResume();
        // The cast requires the host to be a BaseNavigationDrawerFragmentActivity, otherwise it
        // throws ClassCastException.
        mNotificationsManager = ((BaseNavigationDrawerFragmentActivity)getActivity()).getNotificationsManager();

        // Index [0] is the row to select and [1] its pixel offset from the list top; e.g. {12,
        // -40} puts row 12 forty pixels above the top edge.
        if(mCurrentScrollPositionArray != null && mCurrentScrollPositionArray.length >= 2) {
            notificationsView.setSelectionFromTop(mCurrentScrollPositionArray[0], mCurrentScrollPositionArray[1]);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(notificationsView != null) {
            // Detaching the adapter lets the torn-down list let go of the cursor-backed adapter.
            notificationsView.setAdapter(null);
        }
    }

    @Override
    public String getViewTrackerConstant() {
        return "notifications";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putIntArray(LIST_SCROLL_POSITION, new int[]{});
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection is given, so every stored notification is listed, sorted by
        // notification_updated with the newest first.
        return new CursorLoader(mContext,NotificationsTable.CONTENT_URI, UtilCursor.INotificationQuery.PROJECTION, null, null, "notification_updated DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor rather than changeCursor, so the old cursor is not closed here; the loader
        // owns it.
        notificationsAdapter.swapCursor(data);
        // This count drives the visibility of the clear-all menu item, so the menu is prepared again.
        mNotificationCount = data.getCount();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Builds each row through a NotificationViewModel read at the cursor's current position.
     * CursorAdapter recycles rows, so the overlay, icon and post image are reset in both branches
     * on every bind.
     */
    private class NotificationAdapter extends CursorAdapter {
        LayoutInflater inflater;

        public NotificationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return inflater.inflate(R.layout.notification_list_item, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Read from the row now; the click listener below captures this model, so it keeps
            // this row's data after the cursor moves on.
            final NotificationViewModel notification = new NotificationViewModel(cursor);


            TextView textView = (TextView) view.findViewById(R.id.notification_list_item_text);
            TextView subtitleTextView = (TextView) view.findViewById(R.id.notification_list_item_time);
            CircularPersonView personView = (CircularPersonView) view.findViewById(R.id.notification_list_item_icon);
            SquareImageView postImageView = (SquareImageView) view.findViewById(R.id.notification_list_item_post_image);

            View overlay = view.findViewById(R.id.notification_list_item_overlay);
            if (notification.isHidden()) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }

            // The icon falls back in order: the source user if its id is not blank, then the event
            // config's icon, then an empty person view.
            User user = notification.getSource();
            if(user != null && StringUtils.isNotBlank(user.getUserId())){
                personView.setData(user);
            } else {
                Admin admin = EventConfigManager.getInstance(getActivity()).getEventConfig();
                if(admin != null && StringUtils.isNotBlank(admin.getIcon())){
                    personView.setData(admin.getIcon(),null);
                } else {
                    personView.setData(null, null);
                }
            }

            // fit() makes Picasso scale the image to the view's measured size; without a URL the
            // view is hidden so a recycled row shows no post image.
            if (StringUtils.isNotBlank(notification.getPostImageUrl())) {
                postImageView.setVisibility(View.VISIBLE);
                Picasso.with(mContext)
                        .load(notification.getPostImageUrl())
                        .fit()
                        .into(postImageView);
            } else {
                postImageView.setVisibility(View.GONE);
            }

            Admin event = EventConfigManager.getInstance(context).getEventConfig();
            // The event name, or null when there is no event config, is passed into the
            // notification text.
            textView.setText(notification.getFullNotificationSpan(event == null ? null : event.getName(), context));
            Date updatedTime = notification.getUpdated();
            if (updatedTime != null) {
                // Relative time at minute resolution; e.g. a row updated at 10:00 and shown at
                // 10:05 reads as 5 minutes ago.
                subtitleTextView.setText(DateUtils.getRelativeTimeSpanString(updatedTime.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            }


            // A new listener on every bind, so a click acts on the notification this row now
            // shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent notificationIntent = notification.getNotificationIntent(mContext);
                    if(notificationIntent != null) {
                        startActivity(notification.getNotificationIntent(mContext));
                    }
                    // Marked as read whether or not an intent was started.
                    mNotificationsManager.markNotificationAsRead(notification.getId());
                }
            });
        }
    }
}
