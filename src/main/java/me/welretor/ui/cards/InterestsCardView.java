/*
 * Lists a user's interest groups by name, one plain text row per group. setup hands the list
 * directly to the base card, which builds rows through createRowView. Once rows exist, an
 * impression event records each shown group's id and row index plus the row count.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.analytics.TrackerConstants;
import me.welretor.api.model.v2.UserGroup;

public class InterestsCardView extends ListCardView<UserGroup> {

    public InterestsCardView(Context context) {
        this(context, null, 0);
    }

    public InterestsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestsCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list is passed on as is, and the card keeps a reference to it rather than copying it.
     */
    public void setup(@NonNull List<UserGroup> userGroups, @TrackerConstants.TrackerConstant String viewTrackerConstant) {
        setData(userGroups, viewTrackerConstant);
    }

    @Override
    public View createRowView(UserGroup userGroup, int pos) {
        View view = inflate(mContext, R.layout.list_card_simple_item, null);

        TextView text = ButterKnife.findById(view, R.id.list_card_simple_item_text);
        text.setText(userGroup.getName());

        return view;
    }

    @Override
    public void trackCardImpression() {
        // Only the first mNumRows groups are reported, matching the rows displayed under any
        // maxRows cap.
        List<Object> groupsToTrack = new ArrayList<Object>();
        for(int i = 0; i < mNumRows; i++) {
            groupsToTrack.add(new TrackedInterestGroup(mData.get(i).getId(), i));
        }

        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_IMPRESSION)
                               .setIdentifier("interestscard")
                               .addMetadata("groups", groupsToTrack.toArray())
                               .addMetadata("numrows", mNumRows)
                               .track();
    }

    /**
     * Its public fields become the keys of each entry in the "groups" metadata array.
     */
    public static class TrackedInterestGroup {
        public String groupid;
        public int rowindex;

        public TrackedInterestGroup(String groupid, int rowindex) {
            this.groupid = groupid;
            this.rowindex = rowindex;
        }
    }
}
