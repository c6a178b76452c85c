/*
 * Inflates badges_list into root_container, then asks the server for the user's profile and hands
 * its unlocked and locked badge lists to the AchievementsCard. Until the response arrives, the
 * card stays as inflated. A server error only shows a toast, so the card stays empty.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.UserProfile;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.ui.cards.AchievementsCard;

/**
 * Lists all of a user's badges, unlocked ones first, read from the user's profile on the server;
 * a row opens the badge.
 */
public class BadgesFragmentActivity extends BaseFragmentActivity {

    private static final String EXTRA_USER_ID = "USER_ID";

    public static Intent createBadgesFragmentIntent(String userId, Context context) {
        return new Intent(context, BadgesFragmentActivity.class).putExtra(EXTRA_USER_ID, userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.card_badges);
        final String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // Inflating with a root attaches the layout and returns that root, so the card is looked
        // up inside root_container.
        final AchievementsCard card = (AchievementsCard) getLayoutInflater()
                .inflate(R.layout.badges_list, (ViewGroup) findViewById(R.id.root_container)).findViewById(R.id.badges_card);

        ServerApi.getUserProfile(userId, new NetworkRequestCallBack<UserProfile>() {
            @Override
            protected void handleResponse(ApiResponse<UserProfile> result) {
                // The card gets the user id and the BADGES tracker constant, so taps on it are
                // tracked as coming from this screen.
                card.setup(result.getValue().getUnlockedBadges(), result.getValue().getLockedBadges(), userId, TrackerConstants.BADGES);
                // This is the list "view all" leads to, so it offers no link of its own.
                card.setViewAllOnClickListener(null);
            }

            @Override
            protected void handleServerError(ResponseException error) {
                // No retry: the screen keeps the empty card after the toast.
                Toast.makeText(BadgesFragmentActivity.this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
