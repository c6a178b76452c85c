/*
 * Shows an alert dialog in which the user writes or edits a note for one lead. createInstance puts
 * the lead into the fragment arguments, and onCreateDialog reads it back, pre-fills the text field
 * with any existing note and sets up Submit and Cancel. Submit records a metric and hands the raw
 * text to the callback. When that text is non-empty, Submit also stores the trimmed text on the
 * lead, marks the lead unsynced and runs a content-provider update. Cancel only records a metric.
 */
package me.welretor.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.analytics.Metric;
import me.welretor.api.model.v2.Lead;
import me.welretor.ui.LeadDetailsFragment;
import me.welretor.util.offline.LeadContentProviderAction;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog fragment to add notes for your leads
 *
 */
@SuppressLint("ValidFragment")
public class NoteDialogFragment extends DialogFragment {
	
	public static final String FRAGMENT_TAG = NoteDialogFragment.class.getSimpleName();
	/**
	 * Key under which createInstance stores the whole serialized Lead; onCreateDialog reads it
	 * back with the same key.
	 */
	public static final String ARG_LEAD = "lead_id";

	/**
	 * The activity, dialog, edit field and lead are all assigned in onCreateDialog, and the click
	 * handlers and tracking methods read them later.
	 */
	private Activity mActivity;
	private AlertDialog mDialog;
	private EditText mNoteEditText;
	private NoteDialogCallback mCallback;
	private Lead mLead;
	
	/**
	 * onCreateDialog reads the lead from the arguments set here without checking for them, so
	 * instances should come from this factory.
	 */
	public static NoteDialogFragment createInstance(Lead lead) {
		NoteDialogFragment dialog = new NoteDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ARG_LEAD, lead);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public NoteDialogCallback getCallback() {
		return mCallback;
	}
	
	public void setCallback(NoteDialogCallback mCallback) {
		this.mCallback = mCallback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity=getActivity();
		mLead = (Lead) getArguments().getSerializable(ARG_LEAD);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.add_note)
		       .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   trackLeadNoteSubmitButton();
		        	   // The callback receives the untrimmed text, even when it is empty, while
		        	   // the note stored below is trimmed.
		        	   String note = mNoteEditText.getText().toString();
		        	   mCallback.noteSubmitted(note);
		        	   // Like the callback, an empty note is not stored, so the old note stays.
		        	   if (StringUtils.isNotEmpty(note)) {
		        	   mLead.setNotes(note.trim());
		        	   // The unsynced flag is set before the update runs, so the lead passed to
		        	   // the action carries it.
		        	   mLead.setSynced(false);
	        		   LeadContentProviderAction action = new LeadContentProviderAction(mActivity,LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE);
	        		   action.execute(mLead);
		        	   }
		        	   mDialog.dismiss();
		           }
		       })
		       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   trackCancelAddLeadNoteButton();
		           }
		       });
		 
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.note_dialog, null);
		builder.setView(dialogLayout);
		mNoteEditText = (EditText) dialogLayout.findViewById(R.id.rating_dialog_comment);
        // The field is pre-filled only when a note exists, and the cursor goes to the end so
        // typing appends: a 9-character note gives selection 9.
        if(StringUtils.isNotEmpty(mLead.getNotes())) {
        	mNoteEditText.setText(mLead.getNotes());
        	mNoteEditText.setSelection(mNoteEditText.getText().length());
        }
		
		// Kept in a field so the Submit handler can dismiss this same dialog.
		mDialog = builder.create();
		return mDialog;		
	}
	
	//"submitleadnotebutton" tracking
    private void trackLeadNoteSubmitButton() {
    	// Both tracking methods pass the builder and the lead to the LeadDetailsFragment helper
    	// and track the metric it returns.
    	Metric.Builder metricBuilder = Metric.Builder.create()
	                	.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
	                	.setIdentifier("submitleadnotebutton");
    	LeadDetailsFragment.addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }  
    
    //"canceladdleadnotebutton" tracking
    private void trackCancelAddLeadNoteButton() {
    	Metric.Builder metricBuilder = Metric.Builder.create()
                	.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                	.setIdentifier("canceladdleadnotebutton");
    	LeadDetailsFragment.addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }

	/**
	 * Implemented by the host and set with setCallback; the Submit handler calls noteSubmitted
	 * with the raw text.
	 */
	public interface NoteDialogCallback {
		
		void noteSubmitted(String note);
		void onDialogClosed();
		
	}
	
}
