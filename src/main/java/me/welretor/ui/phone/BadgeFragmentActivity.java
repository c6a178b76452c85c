/*
 * Inflates badge_list_item straight into root_container and fills it from the badge in the intent.
 * Nothing is reloaded, so the screen shows the badge as it was when the intent was made.
 */
package me.welretor.ui.phone;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.Badge;

/**
 * Shows one badge, passed as a Serializable extra under the text of R.string.badges: its image,
 * name, description and whether the user has acquired it.
 */
public class BadgeFragmentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the localized text of R.string.badges, so the sender must use the same
        // resource. Without the extra, badge is null and the next lines throw.
        Badge badge = (Badge) getIntent().getSerializableExtra(getString(R.string.badges));
        View view = getLayoutInflater().inflate(R.layout.badge_list_item, (ViewGroup) findViewById(R.id.root_container));

        setFlockActionBarTitle(badge.getName());
        // isAcquired drives both the subtitle and, below, the choice between the normal and the
        // disabled image.
        getSupportActionBar().setSubtitle(badge.isAcquired ? R.string.badge_acquired : R.string.badge_locked);
        ((TextView) view.findViewById(R.id.badge_item_name)).setText(badge.getName());
        ((TextView) view.findViewById(R.id.badge_item_description)).setText(badge.getDescription());
        Picasso.with(this)
                .load(badge.isAcquired ? badge.getImageUrl() : badge.getDisabledImageUrl())
                .into((ImageView) view.findViewById(R.id.badge_item_image));
    }
}
