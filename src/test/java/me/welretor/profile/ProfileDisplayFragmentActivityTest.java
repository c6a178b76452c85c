/*
 * Tests the profile screen, the badge screens and the social and notification buttons against the
 * stub server. Setup signs in g2 and lets the event picker link it to e1, then saves the server's
 * id for that link in mBenId. Next it signs in g1 and picks the event by name, so g1 is the
 * current user and mBenId names another user. openProfile treats the achievements card turning
 * visible as the sign that the profile has loaded. The tests compare own and other profiles,
 * social buttons, badges, the bell and an unknown id.
 */
package me.welretor.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.WebOAuthActivity;
import me.welretor.api.model.Badge;
import me.welretor.api.model.v2.User;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.notifications.NotificationFragmentActivity;
import me.welretor.notifications.NotificationsManager;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.BadgesFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.user.profilev2.NotificationCountButton;
import me.welretor.ui.user.profilev2.TwitterSocialButton;

public class ProfileDisplayFragmentActivityTest extends StubServerTest {

    /**
     * The id the server assigned when g2 was linked to e1, read from its links under g2/e1.
     */
    private String mBenId;

    /** Ben and then Anna pick event e1 (Ben links first), as the app's event picker does it. */
    @Before
    public void annaAndBenInE1() {
        UserContextCacheImpl.getInstance().clear();
        signInAs("g2", "ben@example.com");
        SignInEventPickerActivity picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        // The link is made during picking, so the id can only be read after the picker finishes.
        waitFor(picker::isFinishing);
        mBenId = server.getLinks().get("g2/e1").get("id").getAsString();

        signInAs("g1", "anna@example.com");
        picker = Robolectric.setupActivity(SignInEventPickerActivity.class);
        pickEvent(picker, "Harbour Tech Summit");
        waitFor(picker::isFinishing);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ProfileDisplayFragmentActivity openProfile(String userId) {
        ProfileDisplayFragmentActivity profile = open(ProfileDisplayFragmentActivity.class,
                ProfileDisplayFragmentActivity.createProfileActivityIntent(userId, app));
        waitFor(() -> profile.findViewById(R.id.profile_achievements_card).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static ViewGroup rows(Activity activity, int card) {
        // The container that holds a card's row views.
        return (ViewGroup) activity.findViewById(card).findViewById(R.id.list_card_list_container);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window, so ids outside the content view are found too.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static Intent started(Activity activity) {
        // Takes the next started activity off the shadow's queue, so each call returns a newer
        // one.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theDrawersProfileRowShowsTheUsersOwnProfile() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals(app.getString(R.string.drawer_profile))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        ProfileDisplayFragmentActivity profile = open(ProfileDisplayFragmentActivity.class, started(main));
        waitFor(() -> profile.findViewById(R.id.profile_achievements_card).getVisibility() == View.VISIBLE);

        assertEquals("Anna Berg", text(profile, R.id.profile_name));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_notification_button).getVisibility());
        ViewGroup interests = rows(profile, R.id.profile_interests_card);
        // Four interests, the fourth being "Open source".
        assertEquals(4, interests.getChildCount());
        assertEquals("Open source", text(interests.getChildAt(3), R.id.list_card_simple_item_text));
        // the card shows the user's 2 unlocked badges of 4, cut at its 3 rows
        assertEquals("You have 2 of 4", text(profile.findViewById(R.id.profile_achievements_card), R.id.list_card_subtitle));
        assertEquals(6, rows(profile, R.id.profile_achievements_card).getChildCount());
        ViewGroup agenda = rows(profile, R.id.profile_agenda_card);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_agenda_card).getVisibility());
        assertEquals(2, agenda.getChildCount());
        assertEquals("Building Offline Apps", text(agenda.getChildAt(1), R.id.agenda_list_item_title_text));
    }

    @Test
    public void anotherUsersProfileHasNoBellNorAgendaAndItsSocialButtonsOpenTheNetworksPage() {
        // Removes "groups" from the second seeded user; the profile opened through mBenId then
        // hides its interests card.
        server.getSeed().getAsJsonArray("users").get(1).getAsJsonObject().remove("groups");
        ProfileDisplayFragmentActivity profile = openProfile(mBenId);

        assertEquals("Ben Okafor", text(profile, R.id.profile_name));
        assertEquals(View.GONE, profile.findViewById(R.id.profile_notification_button).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_agenda_card).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_interests_card).getVisibility());
        // Another user's subtitle omits the "You have" wording of one's own profile.
        assertEquals("1 of 4", text(profile.findViewById(R.id.profile_achievements_card), R.id.list_card_subtitle));
        // Parallel arrays: each button must be visible at full opacity and open the website screen
        // with a url containing its network's page. The url doubles as the failure message.
        int[] buttons = {R.id.profile_facebook_button, R.id.profile_twitter_button, R.id.profile_linkedin_button};
        String[] pages = {"facebook.com/", "twitter.com/", "linkedin.com/in/"};
        for (int i = 0; i < buttons.length; i++) {
            View social = profile.findViewById(buttons[i]);
            assertEquals(View.VISIBLE, social.getVisibility());
            assertEquals(1.0f, social.getAlpha(), 0f);
            social.performClick();
            Intent page = started(profile);
            assertEquals(WebsiteFragmentActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains(pages[i]));
        }
    }

    @Test
    public void aSocialButtonHiddenForAUserWithoutTheNetworkShowsForTheNextUserWithIt() {
        TwitterSocialButton twitter = (TwitterSocialButton) openProfile(mBenId).findViewById(R.id.profile_twitter_button);
        // Each setup call sets visibility afresh: a user with no Twitter name hides the button,
        // and a later user with one shows it again.
        twitter.setup(new User(), "profile");
        assertEquals(View.GONE, twitter.getVisibility());
        User ben = new User();
        ben.setTwitterUserName("benokafor");
        twitter.setup(ben, "profile");
        assertEquals(View.VISIBLE, twitter.getVisibility());
    }

    @Test
    public void aSocialButtonIsAtHalfOpacityUntilConnectedAndItsTapConnects() {
        ProfileDisplayFragmentActivity profile = openProfile(StateManager.getUserId(app));
        View twitter = profile.findViewById(R.id.profile_twitter_button);
        View linkedIn = profile.findViewById(R.id.profile_linkedin_button);
        // On the user's own profile, networks not yet connected are drawn at half opacity.
        assertEquals(0.5f, twitter.getAlpha(), 0f);
        assertEquals(0.5f, linkedIn.getAlpha(), 0f);

        twitter.performClick();
        // The tap starts WebOAuthActivity for a result, with MODE 1 for Twitter; LinkedIn uses
        // MODE 3.
        Intent oauth = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(WebOAuthActivity.class.getName(), oauth.getComponent().getClassName());
        assertEquals(1, oauth.getIntExtra("MODE", 0));
        linkedIn.performClick();
        assertEquals(3, shadowOf(profile).getNextStartedActivityForResult().intent.getIntExtra("MODE", 0));
    }

    @Test
    public void aDisconnectOnTheProfileIsKeptForItsNextOpening() {
        JsonObject anna = server.getLinks().get("g1/e1");
        // Marks Twitter as connected on the stored link and makes that the current user, so the
        // button starts at full opacity.
        anna.addProperty("oAuthConnectedToTwitter", true);
        StateManager.setUser(app, new Gson().fromJson(anna, User.class));
        View twitter = openProfile(StateManager.getUserId(app)).findViewById(R.id.profile_twitter_button);
        twitter.performClick();
        // Tapping a connected button disconnects it; the alpha drops to 0.5 once that has gone
        // through, and a second opening shows the same.
        waitFor(() -> twitter.getAlpha() == 0.5f);
        assertEquals(0.5f, openProfile(StateManager.getUserId(app)).findViewById(R.id.profile_twitter_button).getAlpha(), 0f);
    }

    @Test
    public void viewAllListsEveryBadgeAndARowOpensThatBadge() {
        ProfileDisplayFragmentActivity profile = openProfile(StateManager.getUserId(app));
        profile.findViewById(R.id.profile_achievements_card).findViewById(R.id.list_card_view_all).performClick();
        BadgesFragmentActivity badges = open(BadgesFragmentActivity.class, started(profile));
        waitFor(() -> badges.findViewById(R.id.badges_card).getVisibility() == View.VISIBLE);

        ViewGroup rows = rows(badges, R.id.badges_card);
        // The full list shows all eight row views and drops its own "view all" link.
        assertEquals(8, rows.getChildCount());
        assertEquals(View.GONE, badges.findViewById(R.id.list_card_view_all).getVisibility());
        assertEquals("You have 2 of 4", text(badges, R.id.list_card_subtitle));
        // Row 7 holds the locked badge b4, drawn at half opacity.
        View locked = rows.getChildAt(7);
        assertEquals(0.5f, locked.getAlpha(), 0f);

        locked.performClick();
        Intent intent = started(badges);
        // The badge travels as a serializable extra keyed by the badges string.
        assertEquals("b4", ((Badge) intent.getSerializableExtra(app.getString(R.string.badges))).getId());
        BadgeFragmentActivity badge = open(BadgeFragmentActivity.class, intent);
        assertEquals("Session hopper", text(badge, R.id.badge_item_name));
        assertEquals("Attended ten sessions", text(badge, R.id.badge_item_description));
        assertEquals(app.getString(R.string.badge_locked), badge.getSupportActionBar().getSubtitle());

        // Row 1 is an unlocked badge, so its screen shows badge_acquired.
        rows.getChildAt(1).performClick();
        badge = open(BadgeFragmentActivity.class, started(badges));
        assertEquals(app.getString(R.string.badge_acquired), badge.getSupportActionBar().getSubtitle());
    }

    @Test
    public void theBellShowsTheUnreadCountAndOpensTheNotifications() {
        NotificationsManager notifications = new NotificationsManager();
        // Fetched first, so the count is already 3 when the profile opens.
        notifications.fetchNotifications();
        waitFor(() -> notifications.getUnreadCount() == 3);
        ProfileDisplayFragmentActivity profile = openProfile(StateManager.getUserId(app));
        NotificationCountButton bell = (NotificationCountButton) profile.findViewById(R.id.profile_notification_button);
        View icon = bell.findViewById(R.id.notification_count_imageview);
        TextView count = (TextView) bell.findViewById(R.id.notification_count_count);
        assertEquals("3", count.getText().toString());
        assertEquals(View.GONE, icon.getVisibility());

        // Counts above 99 are shown as "99+".
        bell.setup(100, "profile");
        assertEquals("99+", count.getText().toString());
        // A zero count hides the number and shows the plain icon instead.
        bell.setup(0, "profile");
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.GONE, count.getVisibility());

        bell.performClick();
        assertEquals(NotificationFragmentActivity.class.getName(), started(profile).getComponent().getClassName());
    }

    @Test
    public void anUnknownUserShowsAnError() {
        // The id "nobody" matches no user, so the screen shows the generic error toast.
        open(ProfileDisplayFragmentActivity.class, ProfileDisplayFragmentActivity.createProfileActivityIntent("nobody", app));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
    }
}
