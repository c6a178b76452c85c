/*
 * onCreate decides mIsCurrentUser once, from the user id in the intent. The flag chooses where the
 * header comes from: the cached user at once, or the server profile when it arrives. It also
 * decides whether onResume refreshes the bell and the agenda card. The interests and achievements
 * cards always come from the server response. Social login results come back through
 * onActivityResult: Facebook's go to its button, and a Twitter or LinkedIn success redraws the
 * header.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.UserProfile;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.AgendaCardView;
import me.welretor.ui.cards.InterestsCardView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.user.profilev2.FacebookSocialButton;
import me.welretor.ui.user.profilev2.LinkedInSocialButton;
import me.welretor.ui.user.profilev2.NotificationCountButton;
import me.welretor.ui.user.profilev2.TwitterSocialButton;
import me.welretor.views.CircularPersonView;

/**
 * A user's profile, with the drawer: the person, their social buttons, interests and badges, read
 * from the server by user id. The current user's own profile shows their cached user, the
 * notification bell and their my-agenda card.
 */
public class ProfileDisplayFragmentActivity extends BaseNavigationDrawerFragmentActivity {

    private static final String EXTRA_USER_ID = "USER_ID";

    /**
     * Fixed in onCreate and also handed to the achievements card, so it can open that user's badge
     * list.
     */
    private String mUserId;
    private boolean mIsCurrentUser;
    private FacebookSocialButton mFacebookButton;
    /**
     * Visible only for the current user; its count is refreshed on each onResume.
     */
    private NotificationCountButton mNotificationButton;

    public static Intent createProfileActivityIntent(String userId, Context context) {
        return new Intent(context, ProfileDisplayFragmentActivity.class).putExtra(EXTRA_USER_ID, userId);
    }

    /**
     * No pane fragment: all content comes from the profile_display layout.
     */
    @Override
    protected Fragment onCreatePane() {
        return null;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.profile_display;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        mIsCurrentUser = Utils.isCurrentUser(mUserId, this);
        mFacebookButton = (FacebookSocialButton) findViewById(R.id.profile_facebook_button);
        mNotificationButton = (NotificationCountButton) findViewById(R.id.profile_notification_button);
        // The current user's header is filled at once from the cached user, without waiting for
        // the network.
        if (mIsCurrentUser) {
            showUser(StateManager.getUser(this));
            mNotificationButton.setVisibility(View.VISIBLE);
        }

        ServerApi.getUserProfile(mUserId, new NetworkRequestCallBack<UserProfile>() {
            @Override
            protected void handleResponse(ApiResponse<UserProfile> result) {
                UserProfile profile = result.getValue();
                // For the current user the server's copy is not shown. The cached user, or one set
                // later by a social login, stays in place.
                if (!mIsCurrentUser) {
                    showUser(profile.getUser());
                }
                ((InterestsCardView) findViewById(R.id.profile_interests_card)).setup(profile.getGroups(), TrackerConstants.PROFILE);
                ((AchievementsCard) findViewById(R.id.profile_achievements_card)).setup(profile.getUnlockedBadges(),
                        profile.getLockedBadges(), mUserId, TrackerConstants.PROFILE);
            }

            @Override
            protected void handleServerError(ResponseException error) {
                // Only a toast: another user's header stays empty, and both cards keep their
                // inflated state.
                Toast.makeText(ProfileDisplayFragmentActivity.this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsCurrentUser) {
            // The stored unread count is shown at once, then again when the fetch finishes.
            mNotificationButton.setup(getNotificationsManager().getUnreadCount(), TrackerConstants.PROFILE);
            // The table holds what was fetched last: the server's unread ones set the bell as they arrive.
            getNotificationsManager().fetchNotifications(new Runnable() {
                @Override
                public void run() {
                    mNotificationButton.setup(getNotificationsManager().getUnreadCount(), TrackerConstants.PROFILE);
                }
            });
            // The agenda holds the cached favorite item ids. The sort puts items without a start
            // date last, then orders by start and end date; items starting at 9:00, none and 8:00
            // come out as 8:00, 9:00, none.
            Cursor agenda = getContentResolver().query(ItemTable.buildAgendaItemListUri(UserContextCacheImpl.getInstance().getFavoriteItemIds()),
                    UtilCursor.IAgendaQuery.PROJECTION, null, null, "case when start_date is  null then 1 else 0 end , start_date , end_date");
            if (agenda != null) {
                ((AgendaCardView) findViewById(R.id.profile_agenda_card)).setup(agenda, TrackerConstants.PROFILE);
                // The cursor is closed straight after setup, so the card must copy what it needs
                // during setup.
                agenda.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook button, which ignores it until its session manager
        // exists.
        mFacebookButton.updateSession(requestCode, resultCode, data);
        // Only successful results with the Twitter or LinkedIn request codes carry a user under
        // "USER" here; that user redraws the header.
        if ((requestCode == TwitterSocialButton.TWITTER_AUTHORIZATION || requestCode == LinkedInSocialButton.LINKED_IN_AUTHORIZATION)
                && resultCode == RESULT_OK) {
            showUser((User) data.getSerializableExtra("USER"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook session manager, if one was created.
        mFacebookButton.clearSession();
    }

    private void showUser(User user) {
        // First and last name joined by a space, used for both the title and the name view.
        String name = user.getFirstName() + " " + user.getLastName();
        setFlockActionBarTitle(name);
        ((CircularPersonView) findViewById(R.id.profile_person)).setData(user);
        ((TextView) findViewById(R.id.profile_name)).setText(name);
        ((TextView) findViewById(R.id.profile_title)).setText(user.getTitle());
        ((TextView) findViewById(R.id.profile_company)).setText(user.getCompany());
        // Each social button is set up with the same user, so connected state and profile links
        // follow the shown user.
        mFacebookButton.setup(user, TrackerConstants.PROFILE);
        ((TwitterSocialButton) findViewById(R.id.profile_twitter_button)).setup(user, TrackerConstants.PROFILE);
        ((LinkedInSocialButton) findViewById(R.id.profile_linkedin_button)).setup(user, TrackerConstants.PROFILE);
    }
}
