/*
 * Binds each view field of LeadDetailsFragment to the view with the matching id inside source,
 * casting it to the field's type, and reset clears those same fields back to null. inject must run
 * on the inflated layout before any of the fields is used. A missing id makes findRequiredView
 * fail, and the quoted field description names which field it was.
 */
package me.welretor.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

public class LeadDetailsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LeadDetailsFragment target, Object source) {
    View view;
    // The view variable is reused for every lookup, so each cast right after a lookup applies to
    // that lookup's view only.
    view = finder.findRequiredView(source, R.id.activity_info_userImg, "field 'mUserImg'");
    target.mUserImg = (CircularPersonView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_position, "field 'mUserPosition'");
    target.mUserPosition = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_company, "field 'mUserCompany'");
    target.mUserCompany = (TextView) view;
    view = finder.findRequiredView(source, R.id.lead_details_view_profile_button, "field 'mViewProfile'");
    target.mViewProfile = (ColoredButton) view;
    view = finder.findRequiredView(source, R.id.lead_details_add_note_button, "field 'mAddNote'");
    target.mAddNote = (ColoredButton) view;
    view = finder.findRequiredView(source, R.id.empty_list_view, "field 'mEmptyTextView'");
    target.mEmptyTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.syncing_image_view, "field 'mSyncingImageView'");
    target.mSyncingImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'mCardView'");
    target.mCardView = (CardView) view;
    view = finder.findRequiredView(source, R.id.note_textview, "field 'mNoteTextView'");
    target.mNoteTextView = (TextView) view;
  }

  /**
   * Dropping the references lets the views be released once the fragment no longer shows them.
   */
  public static void reset(LeadDetailsFragment target) {
    target.mUserImg = null;
    target.mUserName = null;
    target.mUserPosition = null;
    target.mUserCompany = null;
    target.mViewProfile = null;
    target.mAddNote = null;
    target.mEmptyTextView = null;
    target.mSyncingImageView = null;
    target.mCardView = null;
    target.mNoteTextView = null;
  }
}
