/*
 * Shows a user's badges as a list card. setup merges the unlocked and locked lists into one list,
 * marking each badge as acquired or not, and builds the progress subtitle and an optional view-all
 * link. It then hands the list to the base card, which builds one row per shown badge through
 * createRowView. Each row shows the full or the disabled image, is dimmed when locked, and opens a
 * single-badge screen when tapped. Impressions and taps are reported as Metric events, and
 * trackBadgeButton serves both the view-all link and the rows.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.model.Badge;
import me.welretor.image.Utils;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.ui.phone.BadgesFragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class AchievementsCard extends ListCardView<Badge> {

    /**
     * Used both for the current-user check that picks the subtitle wording and for the view-all
     * intent.
     */
    private String mUserId;
    /**
     * Both counts are kept so that the subtitle and the impression metadata can report completed
     * and total badges.
     */
    private int mUnlockedCount;
    private int mLockedCount;

    public AchievementsCard(Context context) {
        this(context, null, 0);
    }

    public AchievementsCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AchievementsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The base card stays hidden while its data is null or empty, so nothing shows until this
     * runs. For example, 3 unlocked and 7 locked badges pass the arguments 3 and 10 to the chosen
     * subtitle string.
     */
    public void setup(@NonNull List<Badge> unlocked, @NonNull List<Badge> locked, String userId, @TrackerConstants.TrackerConstant String viewTrackerConstant) {
        mUserId = userId;

        mUnlockedCount = unlocked.size();
        mLockedCount = locked.size();

        if(Utils.isCurrentUser(mUserId, mContext))
            mSubtitleMessage = mContext.getString(R.string.you_have_x_of_y, mUnlockedCount, mLockedCount + mUnlockedCount);
        else
            mSubtitleMessage = mContext.getString(R.string.x_of_y, mUnlockedCount, mLockedCount + mUnlockedCount);

        // The view-all link is only offered when there is a user to open. Setting the listener
        // already calls updateViews, before the new data below is in place.
        if(StringUtils.isNotBlank(mUserId)) {
            setViewAllOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(BadgesFragmentActivity.createBadgesFragmentIntent(mUserId, mContext));
                    // A null row index makes trackBadgeButton report this tap as type "viewall".
                    trackBadgeButton(null, null);
                }
            });
        }

        // Unlocked badges go first, so when maxRows caps the card, the earned badges are the ones
        // shown. isAcquired is written on the caller's own Badge objects.
        List<Badge> stickers = new ArrayList<Badge>();
        for(Badge sticker : unlocked) {
            sticker.isAcquired = true;
            stickers.add(sticker);
        }
        for(Badge sticker : locked) {
            sticker.isAcquired = false;
            stickers.add(sticker);
        }

        setData(stickers, viewTrackerConstant);
    }

    @Override
    public View createRowView(final Badge sticker, final int pos) {
        View view = inflate(mContext, R.layout.badge_list_item, null);

        ImageView badgeImage = ButterKnife.findById(view, R.id.badge_item_image);
        TextView badgeName = ButterKnife.findById(view, R.id.badge_item_name);
        TextView badgeDescription = ButterKnife.findById(view, R.id.badge_item_description);
        // A blank URL for the current state leaves the image view empty, because loading is
        // skipped.
        String stickerImageUrl = null;
        if(sticker.isAcquired) {
            stickerImageUrl = sticker.getImageUrl();
        } else {
            stickerImageUrl = sticker.getDisabledImageUrl();
        }

        badgeName.setText(sticker.getName());
        badgeDescription.setText(sticker.getDescription());
        if(StringUtils.isNotBlank(stickerImageUrl)) {
            Picasso.with(mContext)
                    .load(stickerImageUrl)
                    .fit()
                    .into(badgeImage);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, BadgeFragmentActivity.class);
                Bundle bundle = new Bundle();
                // The badge travels as a Serializable extra under the R.string.badges text, so the
                // receiving screen must read it with the same key.
                bundle.putSerializable(getResources().getString(R.string.badges), sticker);
                intent.putExtras(bundle);
                mContext.startActivity(intent);

                // A non-null position makes the event type "itemid" and records the row index.
                trackBadgeButton(sticker.getId(), pos);
            }
        });

        // Locked badges are drawn at half opacity.
        if(sticker.isAcquired)
            view.setAlpha(1.0f);
        else
            view.setAlpha(0.5f);
        return view;
    }

    @Override
    public void trackCardImpression() {
        // Only the first mNumRows badges are reported, which are the rows actually shown.
        // updateList sets mNumRows before setData calls this.
        List<Object> badgesToTrack = new ArrayList<Object>();
        for(int i = 0; i < mNumRows; i++) {
            badgesToTrack.add(new TrackedBadge(mData.get(i).getId(), i));
        }

        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                               .setIdentifier("badgescard")
                               .addMetadata("badges", badgesToTrack.toArray())
                               .addMetadata("numrows", mNumRows)
                               .addMetadata("badgescompleted", mUnlockedCount)
                               .addMetadata("badgestotal", mUnlockedCount + mLockedCount)
                               .track();
    }

    /**
     * The event type comes only from whether rowIndex is null, and the view constant is the one
     * last given to setData.
     */
    private void trackBadgeButton(String itemId, Integer rowIndex) {
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                               .setIdentifier("badgebutton")
                               .addMetadata("type", rowIndex != null ? "itemid" : "viewall")
                               .addMetadata("itemid", itemId)
                               .addMetadata("rowindex", rowIndex != null ? rowIndex : null)
                               .addMetadata("view", getViewTrackerConstant())
                               .track();
    }

    /**
     * The public field names become the keys of each entry in the "badges" metadata array.
     */
    public class TrackedBadge {
        public String badgeid;
        public int rowindex;

        public TrackedBadge(String badgeid, int rowindex) {
            this.badgeid = badgeid;
            this.rowindex = rowindex;
        }
    }
}
