/*
 * Shows one lead, loaded from the leads content provider by its lead id or its temporary id, with
 * a header for the person, the lead's note and buttons to view the linked profile or add and edit
 * the note. The id and id type arrive as fragment arguments. onActivityCreated starts a cursor
 * loader, and onLoadFinished turns the first row into mLead, redraws the views through
 * refreshViews and sends a page-view metric. Only the user whose id is stored as the lead's user
 * may open the note dialog, and a submitted note updates mLead and the views. Every metric goes
 * through addTargetIdAndMetadataToMetric, which LeadScannerActivity also uses.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.LeadUser;
import me.welretor.api.model.v2.Lead;
import me.welretor.db.tables.LeadsTable;
import me.welretor.ui.dialog.NoteDialogFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class LeadDetailsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String ARG_LEAD_ID = "leadId";
    private static final String ARG_TYPE_ID = "idType";
    /**
     * onCreateLoader answers only this id.
     */
    private static final int LEADS_LOADER_ID = 1001;
    public static final int TYPE_LEAD_ID = 0;
    public static final int TYPE_TEMP_ID = 1;

    @Nullable
    private String mLeadId;
    private int mIdType;
    /**
     * Null until the loader delivers a row; every view refresh and every metric reads it.
     */
    @Nullable
    private Lead mLead;
    /**
     * Set in onAttach, which runs before onCreate, so the toasts in onCreate can use it.
     */
    @NonNull
    private Context mContext;
    private int mPrimaryColor;
    @InjectView(R.id.activity_info_userImg)
    CircularPersonView mUserImg;
    @InjectView(R.id.user_name)
    TextView mUserName;
    @InjectView(R.id.user_position)
    TextView mUserPosition;
    @InjectView(R.id.user_company)
    TextView mUserCompany;
    @InjectView(R.id.lead_details_view_profile_button)
    ColoredButton mViewProfile;
    @InjectView(R.id.lead_details_add_note_button)
    ColoredButton mAddNote;
    @InjectView(R.id.empty_list_view)
    TextView mEmptyTextView;
    @InjectView(R.id.syncing_image_view)
    ImageView mSyncingImageView;
    @InjectView(R.id.card_view)
    CardView mCardView;
    @InjectView(R.id.note_textview)
    TextView mNoteTextView;

    /**
     * type must be TYPE_LEAD_ID or TYPE_TEMP_ID; it picks which provider URI onCreateLoader
     * queries.
     */
    public static LeadDetailsFragment newInstance(@NonNull String leadId,
                                                  @IdType int type) {
        LeadDetailsFragment fragment = new LeadDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAD_ID, leadId);
        args.putInt(ARG_TYPE_ID, type);

        fragment.setArguments(args);

        return fragment;
    }

    public LeadDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both keys are required. A missing key or a null id shows a toast and finishes the host
        // activity instead of loading.
        if (getArguments() != null &&
                getArguments().containsKey(ARG_LEAD_ID) && getArguments().containsKey(ARG_TYPE_ID)) {
            mLeadId = getArguments().getString(ARG_LEAD_ID);
            mIdType = getArguments().getInt(ARG_TYPE_ID);
            if (mLeadId == null) {
                Toast.makeText(mContext, mContext.getString(R.string.no_lead_provided), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_lead_provided), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Set title
        getFlockActionBar().setTitle("");

        // restartLoader drops any earlier loader with this id, so the lead is queried again each
        // time the activity is created.
        getLoaderManager().restartLoader(LEADS_LOADER_ID, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mPrimaryColor = UIUtils.getPrimaryColor(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_details, container, false);
        ButterKnife.inject(this, view);

        // The button always opens the dialog path; showNotesDialogFragment shows a toast instead
        // when the user may not edit.
        mAddNote.setData(mContext.getString(R.string.add_note), mPrimaryColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotesDialogFragment();
                // Before a row has loaded there is no lead to track the tap for.
                if (mLead != null) {
                    trackAddEditNoteButtonClick();
                }
            }
        });

        // A tap on the note card takes the same dialog path but sends its own metric identifier.
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotesDialogFragment();
                trackEditLeadNoteCardButton();
            }
        });

        return view;
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LEADS_LOADER_ID) {
            // The URI comes from the id type. The newest scan sorts first, so onLoadFinished reads
            // the most recent row for this id.
            return new CursorLoader(getActivity(), createUriByIdAndType(mLeadId, mIdType),
                    UtilCursor.ILeadsQuery.PROJECTION, null, null, "lead_scanned_at DESC ");
        }
        // Any other loader id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null or empty cursor leaves mLead and the views as they were, so no page view is
        // tracked either.
        if (data != null && data.moveToFirst()) {
            mLead = new Lead(data);
            refreshViews();
            trackView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Nullable
    private Uri createUriByIdAndType(@NonNull String leadId, @IdType int type) {
        Uri uri = null;
        if (type == TYPE_LEAD_ID) {
            uri = LeadsTable.buildLeadForId(leadId);
        } else if (type == TYPE_TEMP_ID) {
            uri = LeadsTable.buildLeadFortempId(leadId);
        }

        return uri;
    }

    private void showNotesDialogFragment() {
        // Requires a loaded lead whose stored user id equals the signed-in user's id. The cast
        // below needs the host to be a FragmentActivity.
        if (mLead != null && isUserLeadScanner(mLead, StateManager.getUserId(mContext))) {
            FragmentActivity activity = (FragmentActivity) mContext;
            NoteDialogFragment noteDialog = NoteDialogFragment.createInstance(mLead);
            noteDialog.setCallback(new NoteDialogFragment.NoteDialogCallback() {
                @Override
                public void onDialogClosed() {

                }

                @Override
                public void noteSubmitted(String note) {
                    // An empty note is ignored. Otherwise only the in-memory lead is changed here
                    // and the views are redrawn, so the card and the button text switch to the
                    // edit state.
                    if (StringUtils.isNotEmpty(note)) {
                        mLead.setNotes(note);
                        refreshViews();
                    }
                }
            });
            noteDialog.show(activity.getSupportFragmentManager(), "NoteDialogFragment");
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.you_can_only_add_notes_to_your_own_leads), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when the lead has no user or that user has no id; StringUtils.equals also
     * treats a null current id as unequal to the lead's id.
     */
    public boolean isUserLeadScanner(@NonNull Lead lead, @NonNull String currentUserId) {
        return lead.getUser() != null && lead.getUser().getId() != null &&
                StringUtils.equals(lead.getUser().getId(), currentUserId);
    }

    /**
     * Needs mLead to be set. The header depends on whether a linked user exists, and the note card
     * or empty text depends on whether the notes are non-empty. The add-note button is shown only
     * to the lead's scanner.
     */
    private void refreshViews() {
        if (mLead.hasLinkedUser()) {
            setupLinkedUserHeaderView(mLead.getLeadUser());
        } else {
            setupNoLinkedUserHeaderView(mLead);
        }

        if (StringUtils.isNotEmpty(mLead.getNotes())) {
            setupNotesView();
        } else {
            setupNoNotesView();
            // The empty text differs between the scanner and someone viewing another user's lead.
            setupEmptyNoteTextView(mLead);
        }

        mAddNote.setVisibility(isUserLeadScanner(mLead, StateManager.getUserId(mContext)) ? View.VISIBLE : View.GONE);
    }

    private void setupNotesView() {
        mCardView.setVisibility(View.VISIBLE);
        mNoteTextView.setText(mLead.getNotes());
        mEmptyTextView.setVisibility(View.GONE);
        // With notes present the button offers editing; setupNoNotesView switches it back.
        mAddNote.setText(getString(R.string.edit_note));
    }

    private void setupNoNotesView() {
        mCardView.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mAddNote.setText(getString(R.string.add_note));
    }

    private void setupEmptyNoteTextView(@NonNull Lead lead) {
        String emptyText = isUserLeadScanner(lead, StateManager.getUserId(mContext)) ?
                getString(R.string.once_you_add_a_lead_it_will_show_up_here) :
                getString(R.string.someone_else_scanned_this_lead);
        mEmptyTextView.setText(emptyText);
    }

    private void setupLinkedUserHeaderView(@NonNull final LeadUser leadUser) {
        String userName = leadUser.getFirstName() + " " + leadUser.getLastName();
        // The profile picture gets a prepared metric builder that already carries this lead's ids.
        mUserImg.setData(leadUser.getImageUrl(), userName, leadUser.getId(), createProfilePicMetricBuilder());
        mUserName.setText(userName);
        // An unlinked lead shown before greyed the texts and hid these views.
        mUserName.setTextColor(getResources().getColor(R.color.dark_text_color));
        mUserPosition.setTextColor(getResources().getColor(R.color.text_color));
        mUserCompany.setVisibility(View.VISIBLE);
        mViewProfile.setVisibility(View.VISIBLE);

        // A blank title hides the position line instead of showing an empty row.
        if (StringUtils.isNotBlank(leadUser.getTitle())) {
            mUserPosition.setText(leadUser.getTitle());
        } else {
            mUserPosition.setVisibility(View.GONE);
        }
        mUserCompany.setText(leadUser.getCompany());
        mSyncingImageView.setVisibility(View.GONE);
        // leadUser is final so the click handler opens the profile for this same id.
        mViewProfile.setData(getString(R.string.view_profile), mPrimaryColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackViewProfileButtonClick();
                Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(leadUser.getId(), mContext);
                mContext.startActivity(profileIntent);
            }
        });
    }

    private void setupNoLinkedUserHeaderView(@NonNull Lead lead) {
        mUserName.setText(getString(R.string.scanned_lead));
        mUserName.setTextColor(getResources().getColor(R.color.scanned_lead_gray_color));
        // An unlinked lead shows the syncing icon and, if present, the raw scanned text in the
        // position line.
        mSyncingImageView.setVisibility(View.VISIBLE);
        if (lead.hasScannedData()) {
            mUserPosition.setText(lead.getScannedData());
            mUserPosition.setTextColor(getResources().getColor(R.color.scanned_lead_gray_color));
        }
        mUserCompany.setVisibility(View.GONE);
        mViewProfile.setVisibility(View.GONE);
    }

    @Override
    protected void trackFragmentView() {
        //DO NOTHING
    }

    private void trackView() {
        Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
                .setIdentifier(getViewTrackerConstant());
        addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }

    private Metric.Builder createProfilePicMetricBuilder() {
        Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("leadprofilepicbutton");
        metricBuilder = addTargetIdAndMetadataToMetric(metricBuilder, mLead);
        metricBuilder.addMetadata("view", getViewTrackerConstant());
        return metricBuilder;
    }

    private void trackEditLeadNoteCardButton() {
        Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("editleadnotecardbutton");
        addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }

    private void trackViewProfileButtonClick() {
        Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("leadprofilebutton");
        metricBuilder = addTargetIdAndMetadataToMetric(metricBuilder, mLead);
        metricBuilder.addMetadata("view", getViewTrackerConstant());
        metricBuilder.track();
    }

    private void trackAddEditNoteButtonClick() {
        // Needs a loaded lead; the add-note click calls this only when mLead is set.
        Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION);
        // The identifier is chosen by hasNotes(): "editleadnotebutton" when the lead already has
        // notes, "addleadnotebutton" when it does not.
        if (mLead.hasNotes()) {
            metricBuilder.setIdentifier("editleadnotebutton");
        } else {
            metricBuilder.setIdentifier("addleadnotebutton");
        }
        addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }

    @NonNull
    public static Metric.Builder addTargetIdAndMetadataToMetric(@NonNull Metric.Builder metricBuilder, @NonNull Lead lead) {
        boolean hasSomeId = false;
        if (lead.hasLinkedUser()) {
            hasSomeId = true;
            metricBuilder.setTargetId(lead.getLeadUser().getId());
        }
        if (lead.getLeadUser() != null && StringUtils.isNotBlank(lead.getLeadUser().getIdentifier())) {
            hasSomeId = true;
            metricBuilder.addMetadata("uniqueid", lead.getLeadUser().getIdentifier());
        }
        if (!hasSomeId && lead.hasScannedData()) {
            metricBuilder.addMetadata("scanneddata", lead.getScannedData());
        }
        return metricBuilder;
    }

    @Override
    public String getViewTrackerConstant() {
        // Used both as the page-view identifier and as the view metadata on button metrics.
        return "leadtimeline";
    }

    /**
     * Lets lint check that only the two type constants are passed where IdType is declared.
     */
    @IntDef({TYPE_LEAD_ID, TYPE_TEMP_ID})
    public @interface IdType {
    }
}
