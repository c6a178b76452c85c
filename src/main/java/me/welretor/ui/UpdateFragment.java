/*
 * Lets the user compose and send a post made of text, an optional photo, an optional tagged item
 * and per-network sharing toggles. Input collects in fields: mPhotoUri, mTagItem and the active
 * flags of the four AbstractAction buttons. checkin reads them into a CheckinPost and sends it
 * through ServerApi. On success it uploads the photo, may start Facebook publishing, shows
 * confirmation cards and finishes the activity. Item pickers and OAuth screens run as separate
 * activities whose results return through onActivityResult, while Facebook permission changes
 * arrive through facebookSMCalback. onCreate must run before onCreateView, which builds the
 * actions and mFacebookSM that later methods use.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.Confirmation;
import me.welretor.api.model.UpdateObjects;
import me.welretor.api.model.activityfeed.ActivityFeedItem;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.PublishToFacebookService;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.social.FacebookSessionManager;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.CrashReportUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.PhotoPicker;
import me.welretor.views.SocialAutoCompleteTextView;

public class UpdateFragment extends BaseFragment {
	/**
	 * Extra key under which launchActivity passes the chosen update object's topic id to the list
	 * activity.
	 */
	public static final String INTENT_ARGS = "ARGS";
	public static final String ITEM_KEY = "item";
	/**
	 * Request codes for list pickers; launchActivity always uses SELECT_ITEM, and onActivityResult
	 * treats either one alike on an OK result, reading the picked Item from the "item" extra.
	 */
	public static final int SELECT_PLACE = 0;
	public static final int SELECT_ITEM = 1;
	public static final String ITEM_ID_KEY = "itemid";
	/**
	 * Non-null only while a picked photo is attached; removePhoto nulls it, and checkin uses it to
	 * set the expected image count and to upload the image once the post exists.
	 */
	private Uri mPhotoUri;
	private PhotoPicker mPhotoPicker;
	private BroadcastReceiver mPhotoUploadedReceiver;
	private static final String TAG = LogUtils.getTag(UpdateFragment.class);
	private EditText mUpdateTextView;
	private Confirmation mConfirmation;
	private View mPictureContainer;
	private ImageView mPictureView;
	private User mUser;
	private FacebookSessionManager mFacebookSM;
	/**
	 * onActivityResult routes on requestCode alone, so these must stay distinct from the photo
	 * picker codes and from SELECT_PLACE and SELECT_ITEM.
	 */
	private static final int FACEBOOK_AUTHORIZATION = 200;
	private static final int TWITTER_AUTHORIZATION = 201;
	private static final int LINKEDIN_AUTHORIZATION = 202;
	private AbstractAction mAddPhoto;
	private AbstractAction mFacebook;
	private AbstractAction mTwitter;
	private AbstractAction mLinkedin;
	private ViewGroup mContentContainer;
	private ViewGroup mUpdateObjectsContainer;
	/**
	 * Filled only for the bundled app in onCreate; mUpdateObjectsCount caches its size and stays 0
	 * otherwise, which leads onCreateView to disable the tag button.
	 */
	private List<UpdateObjects> mUpdateObjects;


	/**
	 * Key for received intent
	 */
	private static final String IS_INTENT_UPDATE = "isUpdate";

	private boolean isBundledApp = false;
	/**
	 * True while the item picker overlay covers the content; onBackButtonPressed checks it first,
	 * so Back closes the overlay before it can offer to discard the post.
	 */
	private boolean isUpdateObjectPickerShowing = false;
	private Drawable mActivePhoto;
	private Drawable mActiveFacebook;
	private Drawable mActiveTwitter;
	private Drawable mActiveLinkedin;
	private Button mTagButton;
	/**
	 * The item the post is tagged with; null means untagged, and the tag button then opens the
	 * picker instead of offering removal.
	 */
	private Item mTagItem = null;
	private int mUpdateObjectsCount;
	/**
	 * Set when the launching intent names an item (either extra); the tag button then only repeats
	 * the tagged-item toast rather than opening the picker or removing the tag.
	 */
	private boolean mCameFromItem;
	private SocialAutoCompleteTextView mMultiAutoCompleteTextView;
	private Animation slideDownAnim;
	private Animation slideUpAnim;
	private Animation fadeOutAnim;
	private Animation fadeInAnim;
	private MenuItem mPostButton;

	/**
	 * Makes the "enterposttextfield" metric fire once per fragment instance, on the first text
	 * change, not on every keystroke.
	 */
	private boolean isPostTextViewEnterTextTracked = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Required for onCreateOptionsMenu to be called, which is where the Post item comes from.
		setHasOptionsMenu(true);
		mUser = StateManager.getUser(getActivity());

		// The handler gets the final image Uri; a null Uri shows a toast and leaves mPhotoUri as
		// it was.
		mPhotoPicker = new PhotoPicker(this, new PhotoPicker.CroppedPhotoHandler() {
			@Override
			public void handleCroppedPhoto(Uri imageUri) {
				if (imageUri != null) {
					mPhotoUri = imageUri;
					updatePhoto(imageUri.getPath());
				} else {
					Toast.makeText(getActivity(), R.string.error_loading_image, Toast.LENGTH_SHORT).show();
				}
			}
		});



		// Only the bundled app reads update objects from the event configuration; elsewhere
		// mUpdateObjects stays null and its count 0.
		if (StateManager.isBundledApp(getActivity())) {
			Admin eventConfig = CloudConfigFileManager.getEventConfig(getActivity());
			mUpdateObjects = eventConfig.getConfiguration().getUpdateObjects();
			mUpdateObjectsCount = mUpdateObjects.size();
			isBundledApp = true;
		}

		// Active-state icons are tinted once with the app's primary color and later passed to the
		// actions built in onCreateView.
		int primaryColor = UIUtils.getPrimaryColor(getActivity());
		mActivePhoto = UIUtils.colorImageDrawablesAndMutate(R.drawable.add_photo_selected, getActivity(), primaryColor);
		mActiveFacebook = UIUtils.colorImageDrawablesAndMutate(R.drawable.facebook_selected, getActivity(), primaryColor);
		mActiveTwitter = UIUtils.colorImageDrawablesAndMutate(R.drawable.twitter_selected, getActivity(), primaryColor);
		mActiveLinkedin = UIUtils.colorImageDrawablesAndMutate(R.drawable.linkedin_selected, getActivity(), primaryColor);
		// Loaded once and reused on each show and hide of the picker overlay.
		slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
		slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
		fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
		// Location is wanted so checkin() can attach the last known position. onStop releases it
		// and onResume asks for it again.
		WelreTorApplication.getInstance().activateLocator(getActivity(), null);
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("poststart").track();


		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop(); 
		// Pairs with activateLocator in onCreate and onResume.
		WelreTorApplication.getInstance().deactivateLocator();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Posting needs a photo or non-blank text (isDataEntered); the keyboard is hidden and the
		// submit metric tracked before the asynchronous checkin starts. Home goes through
		// onBackButtonPressed so it gets the same discard confirmation as Back, and both paths
		// still return super's result.
		if (item.getItemId() == R.id.menu_update_post) {
			if(!isDataEntered()){
				Toast.makeText(getActivity(), R.string.nothing_to_post, Toast.LENGTH_SHORT).show();
				Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("postnothing").track();
			}else{
				UIUtils.hideKeyboard(getActivity());
				trackUserCheckin();

				checkin();
			}
		} else if (item.getItemId() == android.R.id.home ){
			onBackButtonPressed(0);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.update_menu, menu);
		// Kept so the overlay methods can hide and show Post; they null-check it because the menu
		// may not be created yet.
		mPostButton = menu.findItem(R.id.menu_update_post);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.update, container, false);

		Resources res = getActivity().getResources();

		mContentContainer = (ViewGroup) root.findViewById(R.id.update_content_container);

		mUpdateObjectsContainer = (ViewGroup) root.findViewById(R.id.update_objects_container);

		// Each action sets its own click listener in the AbstractAction constructor;
		// FacebookAction also creates mFacebookSM, so updateSession and onDestroy depend on this
		// method having run.
		mAddPhoto = new AddPhotoAction((ImageButton) root.findViewById(R.id.update_add_photo), res.getDrawable(R.drawable.add_photo_selector), mActivePhoto);
		mTagButton = (Button) root.findViewById(R.id.update_locate);
		mFacebook = new FacebookAction((ImageButton) root.findViewById(R.id.update_facebook), res.getDrawable(R.drawable.facebook_selector), mActiveFacebook);
		mTwitter = new TwitterAction((ImageButton) root.findViewById(R.id.update_twitter), res.getDrawable(R.drawable.twitter_selector), mActiveTwitter);
		mLinkedin = new LinkedinAction((ImageButton) root.findViewById(R.id.update_linkedin), res.getDrawable(R.drawable.linkedin_selector), mActiveLinkedin);
		// With an item from the intent the button only repeats the toast; otherwise it opens the
		// picker when untagged and asks to remove the tag when tagged.
		mTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mCameFromItem ) {
					showTaggedItemToast();
				} else {
					if (mTagItem== null){

						Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("additembutton").addMetadata("view", "newpost").track();
						showUpdateObjectView();
					}else{
						removeItem();
					}
				}

			}
		});
		mPictureContainer = root.findViewById(R.id.update_picture_container);
		mPictureView = (ImageView) root.findViewById(R.id.update_picture);


		mUpdateTextView = (EditText) root.findViewById(R.id.update_text);
		mUpdateTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				if (!isPostTextViewEnterTextTracked) {
					Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("enterposttextfield").addMetadata("view", "newpost").track();
					isPostTextViewEnterTextTracked = true;
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});


		root.findViewById(R.id.update_picture_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePhoto();
			}
		});

		// A full Item extra wins over an item id. With only an id, mCameFromItem is set before the
		// background lookup, so the check below keeps the tag button enabled while GetItemTask
		// runs.
		if (getActivity().getIntent().hasExtra(ITEM_KEY)) {
			Item item = (Item) getActivity().getIntent().getSerializableExtra(ITEM_KEY);
			setInitialItem(item);
		}else if (getActivity().getIntent().hasExtra(ITEM_ID_KEY)){
			mCameFromItem = true;
			new GetItemTask().execute(getActivity().getIntent().getStringExtra(ITEM_ID_KEY));
		}
		

		// Must come after the actions exist: it hides disabled networks and restores each enabled
		// network's saved sharing preference.
		initiliazeSocialConnections();

		// Without update objects there is nothing to pick, so the tag button is disabled unless
		// the intent supplied an item.
		if (mUpdateObjectsCount > 0) {
			initializeUpdateObjects();
		}else{
			if (!mCameFromItem) {
				mTagButton.setEnabled(false);
			}
		}


		try{
			// Handles content shared into the app: a text extra wins over a stream and is parsed
			// as HTML before it fills the box, while a shared stream goes to the photo picker as
			// an OK result carrying the incoming intent. Any exception is reported and swallowed,
			// leaving an empty composer.
			if(getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals(Intent.ACTION_SEND)){
				Bundle b = getActivity().getIntent().getExtras();
				if(b != null && b.get(Intent.EXTRA_TEXT) != null){
					String text = getActivity().getIntent().getExtras().get(Intent.EXTRA_TEXT).toString();
					mUpdateTextView.setText(Html.fromHtml(text));
				}else if (b != null && b.get(Intent.EXTRA_STREAM) != null) {
					mPhotoPicker.handleOnActivityResult(9994, Activity.RESULT_OK, getActivity().getIntent());
				}
			}
		}catch(Exception e){
			CrashReportUtils.reportException(e);
		}
		// The same view as mUpdateTextView, held under its own type so checkin can read metadata
		// tags from it.
		mMultiAutoCompleteTextView = (SocialAutoCompleteTextView) root.findViewById(R.id.update_text);
		



		return root;
	}
	/**
	 * Swaps the content for the picker overlay and hides the keyboard and the Post item, so
	 * nothing can be posted while picking.
	 */
	private void showUpdateObjectView() {

		isUpdateObjectPickerShowing = true;
		mContentContainer.setAnimation(fadeOutAnim);
		fadeOutAnim.start();
		mUpdateObjectsContainer.setVisibility(View.VISIBLE);
		mUpdateObjectsContainer.setAnimation(slideUpAnim);
		slideUpAnim.start();
		UIUtils.hideKeyboard(getActivity());
		mContentContainer.setVisibility(View.INVISIBLE);

		if (mPostButton != null) {
			mPostButton.setVisible(false);
		}
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW).setIdentifier("checkintolist").track();
	}
	/**
	 * Does nothing once the fragment is detached, because GetItemTask can call it after the screen
	 * is gone; a null item clears mCameFromItem.
	 */
	private void setInitialItem(Item item) {
		if(isAdded()){
			if (item != null) {
				mCameFromItem = true;
				addItem(item);
			}else{
				mCameFromItem = false;
			}
		}
	}

	@Override
	public String getViewTrackerConstant() {
		return "newpost";
	}
	/**
	 * Reverses showUpdateObjectView with animations and brings back the Post item.
	 */
	public void hideUpdateObjectView() {


		isUpdateObjectPickerShowing = false;
		mContentContainer.setVisibility(View.VISIBLE);
		mContentContainer.setAnimation(fadeInAnim);
		fadeInAnim.start();
		mUpdateObjectsContainer.setAnimation(slideDownAnim);
		slideDownAnim.start();
		mUpdateObjectsContainer.setVisibility(View.INVISIBLE);

		if (mPostButton != null) {
			mPostButton.setVisible(true);
		}
	}

	/**
	 * Used on return from another activity, where the overlay just has to be gone without
	 * animating.
	 */
	public void hideUpdateObjectViewNoAnimation() {

		isUpdateObjectPickerShowing = false;
		mContentContainer.setVisibility(View.VISIBLE);
		mUpdateObjectsContainer.setVisibility(View.INVISIBLE);

		if (mPostButton != null) {
			mPostButton.setVisible(true);
		}
	}

	/**
	 * Every activity result goes to the Facebook session manager, whatever its request code.
	 */
	public void updateSession(int requestCode, int resultCode, Intent data) {
		mFacebookSM.updateSessionData(requestCode, resultCode, data);
	}

	/**
	 * Only Yes hides the picture, turns the photo button off, clears mPhotoUri and gives the text
	 * box full height again, undoing the WRAP_CONTENT set in updatePhoto. The button-tap metric is
	 * tracked whichever answer is chosen.
	 */
	private void removePhoto() {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		alertbox.setTitle(R.string.remove_picture);
		alertbox.setMessage(R.string.remove_picture_message);
		alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				mPictureContainer.setVisibility(View.GONE);
				mAddPhoto.setActive(false);
				mPhotoUri=null;
				mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", "newpost").setIdentifier("confirmremovephoto").track();
			}
		});
		alertbox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", "newpost").setIdentifier("cancelremovephoto").track();
			}
		});
		alertbox.show();

		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", "newpost").setIdentifier("removephotobutton").track();



	}

	private void removeItem() {
		// Called only while mTagItem is set. One builder carries the view and item id, and each
		// dialog button sets its own identifier before tracking.
		Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", "newpost").addMetadata("itemid", mTagItem.getId());


		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		alertbox.setTitle(R.string.remove_tag);
		alertbox.setMessage(getResources().getString(R.string.remove_tag_message) + "\n" + mTagItem.getName() );
		alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				metricBuilder.setIdentifier("confirmremoveitem").track();
				// Restores the default label and clears the tag, so the next tap opens the picker
				// again.
				mTagButton.setText(R.string.im_at);
				mTagItem = null;
			}
		});
		alertbox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				metricBuilder.setIdentifier("cancelremoveitem").track();
			}
		});
		alertbox.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any return closes the picker overlay without animation, since the list activity was
		// launched from it.
		hideUpdateObjectViewNoAnimation();

		updateSession(requestCode, resultCode, data);
		boolean showKeyboard = true;

		// photo picker request codes
		if (requestCode == 9991 || requestCode == 9992 || requestCode == 9993) {
			mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
			showKeyboard = false;
		} else if (requestCode == FACEBOOK_AUTHORIZATION) {
			if (resultCode != Activity.RESULT_OK) {
				mFacebook.setActive(false);
				DDLog.w(TAG, "facebook not ok");
			} else {
				mFacebook.setActive(true);
			}
		} else if (requestCode == TWITTER_AUTHORIZATION) {
			if (resultCode != Activity.RESULT_OK) {
				mTwitter.setActive(false);
				DDLog.w(TAG, "Twitter not ok");
			} else {
				mTwitter.setActive(true);
			}
		} else if (requestCode == LINKEDIN_AUTHORIZATION) {
			if (resultCode != Activity.RESULT_OK) {
				mLinkedin.setActive(false);
				DDLog.w(TAG, "LinkedIn not ok");
			} else {
				mLinkedin.setActive(true); 
			}
		} else if (resultCode == Activity.RESULT_OK
				&& (requestCode == SELECT_PLACE || requestCode == SELECT_ITEM)) {
			// The returned Item replaces any earlier tag.
			Item item = (Item) data.getSerializableExtra("item");
			
			
			
			addItem(item); 

		}
		if (showKeyboard) {
			UIUtils.showKeyboard(getActivity(), mUpdateTextView);
		}
	}

	/**
	 * Records the tag, shows its name on the button and confirms with a toast; item must be
	 * non-null because its id and name are read at once.
	 */
	private void addItem(Item item) {
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("selectitem").track();
		Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).addMetadata("view", "newpost").addMetadata("itemid", item.getId()).setIdentifier("selectitembutton").track();

		mTagItem = item;
		mTagButton.setText(item.getName());
		showTaggedItemToast();
	}

	private void showTaggedItemToast() {
		// Skips the toast when nothing is tagged or the name is missing, as when the tag button is
		// tapped before GetItemTask delivers.
		if(mTagItem!=null && mTagItem.getName()!= null){
			Toast.makeText(getActivity(), getResources().getString(R.string.you_tagged, mTagItem.getName()), Toast.LENGTH_LONG).show();
		}


	}

	/**
	 * Shrinks the text box to wrap its content so the picture container below has room, then shows
	 * the preview and marks the photo button active. A null path, or an exception thrown while
	 * starting the Picasso load, shows the error toast instead.
	 */
	private void updatePhoto(String selectedImageFilePath) {
		if (selectedImageFilePath != null) {

			mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			mPictureContainer.setVisibility(View.VISIBLE);
			mAddPhoto.setActive(true);


			try {
				Picasso.with(WelreTorApplication.getInstance())
				.load(new File(selectedImageFilePath))
				.fit()
				.into(mPictureView);
			} catch (Exception e) {
				DDLog.e(TAG, e.getLocalizedMessage(), e);
				displayErrorToast();
				mAddPhoto.setActive(false);
			}
		} else {
			displayErrorToast();
		}
	}

	private void displayErrorToast() {
		Toast.makeText(getActivity(), R.string.could_not_retrieve_photo_, Toast.LENGTH_SHORT).show();
	}



	/**
	 * parseSocialConfig has to run first, because only enabled networks get their stored
	 * preference applied here.
	 */
	private void initiliazeSocialConnections(){
		parseSocialConfig();
		if(mFacebook.isEnabled()){
			mFacebook.setActive(WelreTorApplication.getInstance().isToPushToFacebook());
		}
		if(mTwitter.isEnabled()){
			mTwitter.setActive(WelreTorApplication.getInstance().isToPushToTwitter());
		}
		if(mLinkedin.isEnabled()){
			mLinkedin.setActive(WelreTorApplication.getInstance().isPushToLinkedIn());
		}
	}

	private void parseSocialConfig() {
		// Networks are enabled by substring match: a setting containing "FacebookPlugin" and
		// "TwitterPlugin" but not "LinkedInPlugin" shows the first two buttons and removes the
		// LinkedIn one.
		String enabledSocialNetworks =  CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);
		mFacebook.setEnabled( enabledSocialNetworks.contains("FacebookPlugin"));
		mTwitter.setEnabled( enabledSocialNetworks.contains("TwitterPlugin"));
		mLinkedin.setEnabled( enabledSocialNetworks.contains("LinkedInPlugin"));
	}

	/**
	 * Launch facebook oauth activity
	 */
	protected void launchOAuthFacebook() {
		// When sharing is not yet on, a publish session is opened and the grant returns through
		// facebookSMCalback as PUBLISH_PERM_GRANTED, which stores the preference and activates the
		// button. Otherwise the toggle flips and the stored preference is then forced off.
		if(!WelreTorApplication.getInstance().isToPushToFacebook()){
			mFacebookSM.openSessionForPublish();
		}else{
			mFacebook.toggleActive();
			StateManager.setPushToFacebook(getActivity(), false);
		}
	}

	/**
	 * Launch twitter oauth activity
	 */
	protected void launchOAuthTwitter() {
		// Users not yet connected go through WebOAuthActivity, answered in onActivityResult under
		// TWITTER_AUTHORIZATION; connected users just toggle. The connection state comes from
		// mUser as loaded in onCreate.
		if(!mUser.isOAuthConnectedToTwitter()){
			Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
			intent.putExtra("MODE", 1);
			startActivityForResult(intent, TWITTER_AUTHORIZATION);
		}else{
			mTwitter.toggleActive();
		}
	}

	/**
	 * Launch LinkedIn oauth activity
	 */
	protected void launchOAuthLinkedIn() {
		// Same flow as Twitter, answered under LINKEDIN_AUTHORIZATION.
		if(!mUser.isOAuthConnectedToLinkedIn()){
			Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
			intent.putExtra("MODE", 3);
			startActivityForResult(intent, LINKEDIN_AUTHORIZATION);
		}else{
			mLinkedin.toggleActive();
		}
	}
	private void initializeUpdateObjects() {
		// Button i comes from update object i, so positions run from 0 to mUpdateObjectsCount - 1.
		for (int i = 0; i < mUpdateObjectsCount; i++) {
			createUpdateObjectButton(mUpdateObjects.get(i), i);
		}
	}
	protected Button createUpdateObjectButton(final UpdateObjects updateObject, int position) {
		// Inflating with attachToRoot true returns the container, so findViewById searches every
		// button added so far and returns the first that still has R.id.update_button.
		Button b = (Button) getActivity().getLayoutInflater().inflate(R.layout.update_button, mUpdateObjectsContainer, true).findViewById(R.id.update_button);

		if (isBundledApp) {
			// Every "?" is stripped before the localized lookup and one is appended after: "Where
			// are you?" is looked up as "Where are you" and then shown with "?" added.
			String desc = updateObject.getDescription().replace("?", "");
			desc = Utils.getLocalizeString(getActivity(), desc);
			desc += "?";
			b.setText(desc);
			String[] descSplit = desc.split(" ");
			desc = descSplit.length > 1 ? descSplit[1] : desc;
			desc = desc.replace("?", "");
			// Renumbers the button (position 0 gets id 2, position 1 gets 3), so the findViewById
			// above matches only the button inflated by the next call.
			if (isBundledApp)
				b.setId(position + 2);
		}

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchActivity(updateObject, SELECT_ITEM);
			}
		});

		return b;
	}

	/**
	 * Chooses the list activity from the update object's controller, tracks which list or subject
	 * was picked, and starts it for a result that onActivityResult turns into a tag.
	 */
	private void launchActivity(UpdateObjects updateObject, int requestCode) {
		String activityName = null;
		String textTitle = null;
		String id = null;
		int iconId = 0;

		if (isBundledApp) {
			Metric.Builder metricBuilder = Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("selectlistbutton").addMetadata("view", "newpost");

			id = updateObject.getTopicId();
			textTitle = updateObject.getDescription();
			// A controller containing "Topics" opens the topic item list and one containing
			// "Subjects" the subject list; anything else leaves activityName null.
			if (updateObject.getController().contains("Topics")) {
				metricBuilder.addMetadata("listid", id);
				activityName = "me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity";
			} else if (updateObject.getController().contains("Subjects")) {
				metricBuilder.addMetadata("subjectid", id);
				activityName = "me.welretor.ui.phone.SubjectListFragmentActivity";
			}
			metricBuilder.track();
			iconId = R.drawable.icon;
		}

		Class<?> activityClass;
		Intent intent;
		try {
			// Class.forName throws on a null or unknown name, and the catch falls back to
			// HyveItemsWithTimingsFragmentActivity so a list still opens.
			activityClass = Class.forName(activityName);
			intent = new Intent(getActivity(), activityClass);

		} catch (Exception e) {
			DDLog.e(TAG, e.getLocalizedMessage(), e);
			intent = new Intent(getActivity(), HyveItemsWithTimingsFragmentActivity.class);
		}

		intent.putExtra(INTENT_ARGS, id);
		// The resource icon and the update object's own icon travel under separate keys, "ICON"
		// and "icon".
		intent.putExtra("ICON", iconId);
		intent.putExtra("icon", updateObject.getIcon());

		if (textTitle != null)
			intent.putExtra("TITLE", textTitle);

		intent.putExtra(IS_INTENT_UPDATE, true);
		startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	@Override
	public boolean onBackButtonPressed(int keyCode) {
		// Always reports Back as handled. An open picker is closed first; only then is the post
		// itself considered.
		if(isUpdateObjectPickerShowing){
			hideUpdateObjectView();
		}else{

			// A tag alone or whitespace-only text asks for confirmation here, even though
			// isDataEntered would refuse to post either.
			if (hasUserTakenAction() ) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
				alertbox.setTitle(R.string.update);
				alertbox.setMessage(R.string.discard_update_confirmation);
				alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("cancelpostbutton").addMetadata("view", "newpost").track();
						Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("postcancel").track();
						getActivity().finish();
					}
				});
				alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertbox.show();
			} else {
				getActivity().finish();
			}
		}
		return true;
	}

	private boolean hasUserTakenAction() {
		// Counts any text, including blanks, a visible picture or a tag as something the user
		// would lose.
		return getCheckinNotes().length() > 0 || mPictureContainer.isShown() || mTagItem != null;
	}
	
	private boolean isDataEntered(){
		// isShown is true only if the picture container and all its ancestors are visible, and the
		// content container is visible whenever Post can be tapped.
		return mPictureContainer.isShown() || getCheckinNotes().trim().length() > 0;
	}

	private void checkin() {
		// Text, tag, network flags, follower notification setting and metadata tags all go into
		// the request; the photo itself is not sent here.
		CheckinPost post = new CheckinPost();
		post.setNotes(getCheckinNotes());
		post.setTarget(mTagItem);
		post.setPostToFacebook(mFacebook.isActive());
		post.setPostToTwitter(mTwitter.isActive());
		post.setPostToLinkedIn(mLinkedin.isActive());
		post.setNotify(StateManager.getUserSettings(getActivity()).isSendToFollowers());
		post.setMetadataTags(mMultiAutoCompleteTextView.getMetadataTags());

		if(mPhotoUri!=null){
			// The server is told one image will follow, and it is uploaded after the post
			// succeeds.
			post.setExpectedImageCount(1);
		}

		Location location = WelreTorApplication.getInstance().getLastKnownLocation();
		// With no fix yet, latitude and longitude are left unset.
		if (location != null) {
			post.setLatitude(location.getLatitude());
			post.setLongitude(location.getLongitude());
		}

		ServerApi.checkin(post, new NetworkRequestCallBack<ActivityFeedItem>() {
			protected void handleResponse(ApiResponse<ActivityFeedItem> response) {
				Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("postsuccess").track();
				// Kept for showConformationCard, which clears it after showing the cards.
				mConfirmation = response.getConfirmation();

				if(mPhotoUri!=null){
					// The photo is attached to the created feed item by its id, which exists only
					// once this response arrives.
					ImageUploadService.uploadCheckinPhoto(WelreTorApplication.getInstance().getApplicationContext(), response.getValue().getId(), mPhotoUri);
				}

				// The card step runs right away even when Facebook publishing is started.
				if(publishToSocialNW()){
					Intent intent = PublishToFacebookService.createIntent(getActivity(), getCheckinNotes(), mPhotoUri);
					getActivity().startService(intent);
				}
				showConformationCard();
			}

			protected void handleServerError(ResponseException e) {
				super.handleServerError(e);
				if(isAdded()){
					Toast.makeText(getActivity(), R.string.couldnt_post_update_please_try_again, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Only Facebook is published through a local service; Twitter and LinkedIn rely on the flags
	 * already set in the post.
	 */
	private boolean publishToSocialNW() {
		return mFacebook.isActive();
	}

	private void showConformationCard() {
		// The activity is captured first so the cards can be shown from it; the result is set and
		// the activity finished only while the fragment is still attached.
		Activity activity = getActivity();

		ConfirmationCardFragmentActivity
		.showConfirmationCards(mConfirmation, activity);

		Intent returnIntent = new Intent();
		// Tells the caller that launched this screen to reload its content.
		returnIntent.putExtra("shouldRefresh",true);


		if(isAdded()){
			getActivity().setResult(Activity.RESULT_OK,returnIntent);
			activity.finish();
		}

		mConfirmation = null;
	}

	private String getCheckinNotes() {
		return mUpdateTextView.getText().toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Turns the action bar title back on and releases the Facebook session manager created in
		// onCreateView.
		getFlockActionBar().setDisplayShowTitleEnabled(true);
		mFacebookSM.clearFacebookSM();
	}

	@Override
	public void onPause() {
		super.onPause();

	}


	@Override
	public void onResume() {
		super.onResume();
		// Asks the locator again each time the screen returns, pairing with the release in onStop.
		WelreTorApplication.getInstance().activateLocator(getActivity(), null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mUpdateTextView exists here because onCreateView has already run.
		UIUtils.showKeyboard(getActivity(), mUpdateTextView);
	}

	/**
	 * Besides its button, this action creates mFacebookSM with facebookSMCalback, an instance
	 * field that is already set when onCreateView runs.
	 */
	private class FacebookAction extends AbstractAction {
		public FacebookAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
			mFacebookSM = new FacebookSessionManager( getActivity(), facebookSMCalback );
		}

		@Override
		public void toggleActive() {
			super.toggleActive();
			StateManager.setPushToFacebook(getActivity(), isActive());
		}

		@Override
		public void doAction() {
			// Only when the guest-mode check returns false and the network is enabled does it
			// start the Facebook flow.
			if (!Utils.checkAndHandleGuestMode(getActivity()) && isEnabled()){
				launchOAuthFacebook();
			}
		}
	}

	private class TwitterAction extends AbstractAction {
		public TwitterAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
		}

		@Override
		public void doAction() {
			// Starts the Twitter flow once the guest-mode check returns false.
			if (!Utils.checkAndHandleGuestMode(getActivity())){
				launchOAuthTwitter();
			}
		}
	}

	private class LinkedinAction extends AbstractAction {
		public LinkedinAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
		}

		@Override
		public void doAction() {
			// Starts the LinkedIn flow once the guest-mode check returns false and the network is
			// enabled.
			if (!Utils.checkAndHandleGuestMode(getActivity()) && isEnabled()){
				launchOAuthLinkedIn();
			}
		}
	}

	/**
	 * Loads an item by id from the local items table when the intent supplies only an id.
	 */
	private class GetItemTask extends AsyncTask<String, Void, Item> {
		private String  itemId;

		@Override
		protected Item doInBackground(String... strings) {
			// Runs off the main thread. No matching row gives null, and onPostExecute then lets
			// the tag button work as without an item.
			itemId = strings[0];

			Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(ItemTable.buildItemUri(itemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);

			// The Item is built from the first row, and the cursor is closed on both paths.
			if (cursor.moveToFirst()) {
				Item i = new Item(cursor, false);
				cursor.close();
				return i;
			}
			cursor.close();
			return null;
		}

		@Override
		protected void onPostExecute(Item item) {
			super.onPostExecute(item);

			// Without an item, the tag button is left enabled only when there are update objects
			// to pick from.
			if (item != null) {
				setInitialItem(item);
			} else if (isAdded()) {
				mCameFromItem = false;
				mTagButton.setEnabled(mUpdateObjectsCount > 0);
			}
		}
	}

	/**
	 * A toggle button with normal and active icons plus an enabled flag; subclasses decide what a
	 * tap on an inactive button does.
	 */
	private abstract class AbstractAction {
		private ImageButton actionButton;
		private Drawable normalDrawable;
		private Drawable activeDrawable;
		private boolean active = false;
		private boolean enabled = true; 

		public AbstractAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			this.actionButton = button;
			this.normalDrawable = normalDrawable;
			this.activeDrawable = activeDrawable;
			// A tap on an active button switches it off through toggleActive; a tap on an inactive
			// one calls doAction, which may switch it on later, often after another activity
			// returns.
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isActive()) {
						toggleActive();
					} else {
						doAction();
					}
				}
			});
		}

		public abstract void doAction();

		public boolean isActive() {
			return active;
		}

		/**
		 * Swaps the icon to match; the flag alone decides what checkin sends.
		 */
		public void setActive(boolean active) {
			this.active = active;
			if (actionButton != null) {
				if (active) {
					actionButton.setImageDrawable(activeDrawable);
				} else {
					actionButton.setImageDrawable(normalDrawable); 
				}
			}
		}

		public void toggleActive() {
			setActive(!isActive());
		}
		
		
		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Disabled actions are removed from the layout (GONE), not just greyed out, with the word
		 * under the button (both are in the button's parent).
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			if (enabled) {
				((View) actionButton.getParent()).setVisibility(View.VISIBLE);
			}else{
				((View) actionButton.getParent()).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The photo button's active state means a picture is attached.
	 */
	private class AddPhotoAction extends AbstractAction {
		public AddPhotoAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
		}

		@Override
		public void toggleActive() {
			// Tapping the active photo button asks to remove the picture instead of flipping the
			// state; the button only goes inactive if the user confirms.
			removePhoto();
		}

		@Override
		public void doAction() {

			Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_CHECKPOINT).setIdentifier("uploadphoto").addMetadata("view", "newpost").track();
			Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("uploadphotobutton").addMetadata("view", "newpost").track();

			// Opens the picker dialog, which also tracks a cancel; the chosen image comes back
			// through handleCroppedPhoto in onCreate.
			mPhotoPicker.showSelectPhotoDialog("canceluploadphotoaction", Metric.Builder.create().addMetadata("view", "newpost"));

		}
	}

	/**
	 * Receives Facebook session outcomes from mFacebookSM: a granted permission turns sharing on,
	 * a failed token closes the session, and the end of a publish leads to the confirmation cards.
	 */
	FacebookSessionManager.FacebookCallback facebookSMCalback = new FacebookSessionManager.FacebookCallback() {
		@Override
		public void updateUIState(FacebookSessionManager.FacebookState state) {
			if(state == FacebookSessionManager.FacebookState.PUBLISH_PERM_GRANTED){
				StateManager.setPushToFacebook(getActivity(), true);
				mFacebook.setActive(true);
			}
			else if(state == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_SUCCESS){
				// A post that succeeds or fails on Facebook leads to the confirmation cards either
				// way; on failure the stored sharing preference is also turned off and the user
				// told.
				showConformationCard();
			}
			else if(state == FacebookSessionManager.FacebookState.ERROR_CLEAR_TOKEN){
				mFacebookSM.closeSession(true);
			}
			else if (state == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_ERROR) {
				showConformationCard();
				StateManager.setPushToFacebook(getActivity(), false);
				Toast.makeText(getActivity(), R.string.post_failed_facebook, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void updateFacebookUserId(String facebookId) {

		}};

		private void trackUserCheckin(){
			// The item id metadata is null when the post has no tag.
			Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("submitpostbutton").addMetadata("itemid", mTagItem == null ? null : mTagItem.getId()).addMetadata("view", getViewTrackerConstant()).track();
		}




}
