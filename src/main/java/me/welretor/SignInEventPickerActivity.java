/*
 * Lets a signed-in user (or guest) pick which event the app works with, then switches the whole
 * app over to it. onCreate pauses the current event's beacons and agenda alarms and loads the
 * event list; the user either backs out, which restores the current event's services, or taps an
 * event. Choosing an event runs a chain of callbacks: linkUser, then getUserSettings, then
 * downloadConfig, and, when a config download succeeds, fetchDataDump. fetchDataDump downloads the
 * data dump and then the user dump before finishing with RESULT_OK. mCurrentlySelectedEvent, read
 * once in onCreate, is shared by goBack and the list adapter.
 */
package me.welretor;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.v2.User;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.api.model.v2.services.UsersInAppFetcher;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.dao.DDProvider;
import me.welretor.gcm.GcmUtils;
import me.welretor.ibeacon.BeaconService;
import me.welretor.ui.SyncStatusUpdaterFragment;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.ConfigAndAssetsDownloader;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class SignInEventPickerActivity extends ActionBarActivity implements ConfigAndAssetsDownloader.ConfigAndAssetsDownloadListener {
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Boolean intent extra; when true the Up button is hidden, a single returned event is not
	 * auto-selected, and goBack plays the slide transition.
	 */
	public static final String FROM_MAIN_ACTIVITY_KEY = "frommainactivity";

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Called once the settings step reaches downloadConfig; both callers in selectEvent use it to
	 * start the new metrics session.
	 */
	private interface ApiCallerListener {
		void onSuccess();
	}

	/**
	 * The event that was configured when the picker opened, or null if none was; never updated
	 * after onCreate, so it marks the "current" row and decides what goBack restores.
	 */
	private Admin mCurrentlySelectedEvent;
	private ListView mEventsList;
	private boolean mFromMainActivity = false;
	/**
	 * Number of event rows (headers excluded), reported as "numrows" in the selection metric.
	 */
	private int mTotalRows;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signin_event_picker);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getIntent().getExtras() != null)
			mFromMainActivity = getIntent().getExtras().getBoolean(FROM_MAIN_ACTIVITY_KEY, false);

		// Beacons stay off while an event is being chosen. linkUser restarts them, and so does
		// goBack for the current event.
		stopService(new Intent(this, BeaconService.class));

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.choose_event);
		actionBar.setDisplayHomeAsUpEnabled(!mFromMainActivity);
		actionBar.setHomeButtonEnabled(!mFromMainActivity);

		String username = StateManager.getUsername(this);

		TextView signedInAsTextView = (TextView) findViewById(R.id.signin_signed_in_as);
		mEventsList = (ListView) findViewById(R.id.signin_event_list);

		if (StateManager.isGuestMode(this))
			signedInAsTextView.setText(getString(R.string.signed_in_as_a_guest));
		else
			signedInAsTextView.setText(getString(R.string.signed_in_as, username));

		// May be null when no event was chosen yet; goBack and getEventView both check for that.
		mCurrentlySelectedEvent = EventConfigManager.getInstance(SignInEventPickerActivity.this).getEventConfig();

		Intent i = new Intent(getApplicationContext(), AgendaAlarmService.class);

		// Cancels the agenda alarms of the current event. downloadConfig recreates them with
		// "CREATE", and so does goBack when the current event stays.
		i.setAction("CANCEL");

		getApplicationContext().startService(i);

		getEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// The logout item is only offered once the user context cache is initialized.
		if (UserContextCacheImpl.getInstance().isInitialized()) {
			inflater.inflate(R.menu.logout_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
		} else if (item.getItemId() == R.id.menu_logout) {
			Metric.Builder.create()
					.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
					.setIdentifier("logoutbutton")
					.addMetadata("view", "eventpicker")
					.track();
			new LogoutAlertDialog(this).show();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// goBack already calls finish and sets RESULT_CANCELED; super then runs the default back
		// handling.
		goBack();
		super.onBackPressed();
	}

	private void goBack() {
		// No event was chosen: the current one's alarms and beacons, stopped in onCreate, start again.
		if (mCurrentlySelectedEvent != null) {
			AgendaAlarmService.recreateAlarms(getApplicationContext());
			startService(new Intent(getApplicationContext(), BeaconService.class));
		}
		this.setResult(RESULT_CANCELED);
		finish();

		if (mFromMainActivity)
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
	}

	/**
	 * Results arrive in onResult; nothing is shown or selected when the response value is null,
	 * and the list stays in its initial layout state until then.
	 */
	private void getEvents() {
		ServerApi.listApplicationsV2(new NetworkRequestProgressDialogCallback<List<Admin>>(this, R.string.fetching_events_) {

			@Override
			public void onResult(ApiResponse<List<Admin>> response) {
				List<Admin> result = response.getValue();

				if (result != null) {
					// Sorting before the split keeps both sections in start-date order, since each
					// loop step appends to one of the two lists.
					Admin.sortEventsByStartDate(result);
					List<Admin> upcomingEvents = new ArrayList<>();
					List<Admin> pastEvents = new ArrayList<>();

					for (Admin event : result) {
						Date endDate = event.getEndDate();
						if (endDate != null) {
							// An event counts as past only one day after its end date
							Calendar cal = Calendar.getInstance();
							cal.setTime(endDate);
							cal.add(Calendar.DATE, 1);
							endDate = cal.getTime();
						}

						if (endDate != null && DateUtils.isInPast(endDate)) {
							pastEvents.add(event);
						} else {
							upcomingEvents.add(event);
						}
					}

					EventListAdapter eventListAdapter = new EventListAdapter(SignInEventPickerActivity.this, upcomingEvents, pastEvents);
					// Equals result.size(), because every event lands in exactly one of the two
					// lists.
					mTotalRows = upcomingEvents.size() + pastEvents.size();
					mEventsList.setAdapter(eventListAdapter);
					mEventsList.setVisibility(View.VISIBLE);

					// Only 1 event returned, no reason to ask for selection!
					if (result.size() == 1 && !mFromMainActivity) {
						selectEvent(result.get(0));
					}
				}
			}

			@Override
			public void onError(ResponseException e) {
			}

		});
	}

	/**
	 * Used both by auto-selection in getEvents and by tapping a row.
	 */
	private void selectEvent(final Admin event) {
		// cancel existing notifications
		NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		nm.cancelAll();

		Intent i = new Intent(this, AgendaAlarmService.class);

		// Agenda alarms are cancelled again here in case goBack or an earlier step recreated them;
		// downloadConfig creates them for the new event.
		i.setAction("CANCEL");

		startService(i);

		// End old event session and start new one
		Admin currentEvent = EventConfigManager.getInstance(this).getEventConfig();
		// Only when an event with a non-blank id is configured is its session ended first, and the
		// end metric is force-synced before the new link starts.
		if (currentEvent != null && !StringUtils.isBlank(currentEvent.getId())) {
			// Both branches clear the stored event data before linking, so no rows from the old
			// event remain for the new one.
			getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null); // Clear current event

			endSession();

			linkUser(event, new ApiCallerListener() {
				@Override
				public void onSuccess() {
					startSession();
				}
			});
		} else { // Event wasnt selected before so just link the user
			getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null); // Clear current event

			linkUser(event, new ApiCallerListener() {
				@Override
				public void onSuccess() {
					startSession();
				}
			});
		}

	}

	private void linkUser(final Admin event, final ApiCallerListener listener) {
		ServerApi.linkUser(event.getId(), new NetworkRequestProgressDialogCallback<List<User>>(this, R.string.selecting_event_) {

			@Override
			public void onResult(ApiResponse<List<User>> response) {
				// Takes the first user of the response; the rest of the setup depends on that
				// user's password token.
				User user = response.getValue().get(0);
				String passwordToken = user.getPasswordToken();

				// Clear the shared prefs before storing the new event data
				StateManager.clearSharedPref(SignInEventPickerActivity.this, true);

				// Set new event/admin info
				StateManager.setCurrentEvent(SignInEventPickerActivity.this, event);
				registerForPushNotification();
				StateManager.keepPasswordToken(SignInEventPickerActivity.this, passwordToken);

				WelreTorApplication.getInstance().setLoggedIn(SignInEventPickerActivity.this, user, user.getPasswordToken());

				final WelreTorApplication appInstance = (WelreTorApplication) getApplication();
				// The changed flag is set only around initialize and reset right after, so only
				// that initialization sees the switch.
				appInstance.setEventChnaged(true);
				appInstance.initialize();
				appInstance.setEventChnaged(false);

				// Continues the chain; the session start waits for the settings response.
				getUserSettings(listener);

				// Re-initialize the beacons
				startService(new Intent(getApplicationContext(), BeaconService.class));
				WelreTorApplication.getInstance().syncLeads();
			}

			@Override
			public void onError(ResponseException e) {
			}

		});
	}

	private void getUserSettings(final ApiCallerListener listener) {
		// The result is stored before downloadConfig runs, so the config step can read the new
		// settings.
		ServerApi.getCurrentUserSettings(new NetworkRequestProgressDialogCallback<CurrentUserSettings>(this, R.string.selecting_event_) {

			@Override
			public void onResult(ApiResponse<CurrentUserSettings> response) {
				StateManager.keepUserSettings(SignInEventPickerActivity.this, response.getValue());
				downloadConfig(listener);
			}

			@Override
			public void onError(ResponseException e) {
			}

		});
	}

	private void downloadConfig(ApiCallerListener listener) {
		// When a download starts, this activity is the listener, so onConfigDownloadSuccess or
		// onConfigDownloadError follows. When no download is needed, nothing in this class calls
		// fetchDataDump, so this path does not finish the activity.
		if (ConfigAndAssetsDownloader.shouldDownloadConfig(this)) {
			ConfigAndAssetsDownloader.downloadConfig(this, SignInEventPickerActivity.this);
		}

		// Go on to the next step
		if (listener != null) {
			listener.onSuccess();
		}
		// Recreate alarms
		Intent agendaAlarmService = new Intent(this.getApplicationContext(), AgendaAlarmService.class);

		// Rebuilds the agenda alarms for the event now stored in preferences, undoing the CANCEL
		// sent in onCreate and selectEvent.
		agendaAlarmService.setAction("CREATE");

		getApplicationContext().startService(agendaAlarmService);
	}

	@Override
	public void onConfigDownloadSuccess() {
		fetchDataDump();
	}

	@Override
	public void onConfigDownloadError() {
		// Don't fetch data dump if downloading config/db failed
	}

	private void fetchDataDump() {
		// The download callback can arrive after the activity is finishing; showing a dialog then
		// would fail, so the whole fetch is skipped.
		if (!isFinishing()) {
			final ProgressDialog progressDialog = new ProgressDialog(SignInEventPickerActivity.this);
			progressDialog.setMessage(getString(R.string.downloading_data_));
			// The dialog cannot be dismissed by the user, so no other event can be chosen while
			// the two dumps download.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();

			DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {

				@Override
				public void onSuccess(Bundle resultData) {

					// Fetch the user dump, once fetched we're done.
					UserDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {

						@Override
						public void onSuccess(Bundle resultData) {
							// Dismiss progress dialog
							try {
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							} catch (Exception e) {
								DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
							}

							Metric.Builder.create().setIdentifier("linkeventsuccess").setMetricType(Metric.METRIC_TYPE_CHECKPOINT).track();
							// RESULT_OK is set only here, after both dumps succeeded; every other
							// exit from this activity is RESULT_CANCELED.
							SignInEventPickerActivity.this.setResult(RESULT_OK);

							// Fetch the users in the app
							UsersInAppFetcher.fetchDump();

							finish();
						}

						@Override
						public void onRunning() {
						}

						@Override
						public void onError(Bundle resultData) {
							// On failure the activity stays open with the list, so the user can
							// choose an event again.
							progressDialog.dismiss();
							Toast.makeText(SignInEventPickerActivity.this, R.string.error_downloading_user_data, Toast.LENGTH_SHORT).show();
						}

					});
				}

				@Override
				public void onRunning() {
				}

				@Override
				public void onError(Bundle resultData) {
					progressDialog.dismiss();
					Toast.makeText(SignInEventPickerActivity.this, R.string.error_downloading_data, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	private void startSession() {
		// Tracked with track(), unlike endSession, which builds the metric and force-syncs it.
		Metric.Builder.create()
				.setIdentifier("startsession")
				.setMetricType(Metric.METRIC_TYPE_START_SESSION)
				.track();
	}

	private void endSession() {
		Metric.Builder.create()
				.setMetricType(Metric.METRIC_TYPE_END_SESSION)
				.setIdentifier("endsession")
				.build().trackForceSync(this);
	}

	// Register this account/execution of the app with GCM
	private void registerForPushNotification() {

		// Need to check if play services are installed since google cloud
		// messaging requires them.
		if (GcmUtils.checkPlayServices(this)) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String regid = StateManager.getPushRegistrationId(getApplicationContext());

			// Registers only when no registration id is stored, so an id kept from an earlier run
			// is reused.
			if (StringUtils.isEmpty(regid)) {
				GcmUtils.registerInBackground(gcm);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Metric.Builder.create()
				.setMetricType(Metric.METRIC_TYPE_PAGE_VIEW)
				.setIdentifier("eventpicker")
				.track();
	}

	private Map<String, Object> makeActionMetadataMap() {
		Map<String, Object> metadaMap = new HashMap<>();

		metadaMap.put("view", "eventpicker");

		return metadaMap;
	}

	/**
	 * Holds its own mixed list instead of ArrayAdapter's, which stays empty because super gets no
	 * items; getCount and getView read only mObjects.
	 */
	private class EventListAdapter extends ArrayAdapter<Admin> {
		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_EVENT = 1;

		/**
		 * Contains String entries for section headers and the blank spacer and Admin entries for
		 * events; getItemViewType tells them apart by type.
		 */
		private List<Object> mObjects;
		private Context mContext;

		public EventListAdapter(Context context, List<Admin> upcomingEvents, List<Admin> pastEvents) {
			super(context, 0);
			mContext = context;
			mObjects = new ArrayList<>();

			createEventList(upcomingEvents, pastEvents);
		}

		private void createEventList(List<Admin> upcomingEvents, List<Admin> pastEvents) {
			if (upcomingEvents != null && !upcomingEvents.isEmpty()) {

				String upcomingHeader = getContext().getString(R.string.upcoming_events);
				mObjects.add(upcomingHeader);
				mObjects.addAll(upcomingEvents);
				// The empty string is a String, so it is drawn by getHeaderView as a blank header
				// row that separates the two sections.
				mObjects.add(""); // For spacing only
			}

			if (pastEvents != null && !pastEvents.isEmpty()) {
				String pastHeader = getContext().getString(R.string.past_events);
				mObjects.add(pastHeader);
				mObjects.addAll(pastEvents);
			}
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public int getViewTypeCount() {
			// Two types let the ListView recycle header views only as headers and event views only
			// as events, so the casts in getHeaderView and getEventView hold.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Object obj = mObjects.get(position);

			if (obj instanceof String)
				return VIEW_TYPE_HEADER;

			return VIEW_TYPE_EVENT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItemViewType(position) == VIEW_TYPE_HEADER ? getHeaderView(position, convertView) : getEventView(position, convertView);
		}

		private View getHeaderView(int position, View convertView) {
			View view = convertView;

			if (view == null)
				view = LayoutInflater.from(mContext).inflate(R.layout.signin_event_list_header, null);

			String headerText = (String) mObjects.get(position);
			((TextView) view).setText(headerText);

			// Consuming every touch keeps header and spacer rows from being tapped or highlighted.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent e) {
					return true;
				}

			});

			return view;
		}

		private View getEventView(final int position, View convertView) {
			View view = convertView;

			if (view == null)
				view = LayoutInflater.from(mContext).inflate(R.layout.signin_event_listitem, null);

			// The first event of each section gets the top-border background. For [header, A, B,
			// "", header, C], positions 1 and 5 get the top border and position 2 gets the middle
			// one.
			if (position == 0 || getItemViewType(position - 1) == VIEW_TYPE_HEADER)
				view.setBackgroundResource(R.drawable.v3_button_with_border_top);
			else
				view.setBackgroundResource(R.drawable.v3_button_with_border_middle_bottom);

			final Admin event = (Admin) mObjects.get(position);

			View selector = view.findViewById(R.id.signin_current_event_indicator_view);
			// Marks the row of the event that was configured when the picker opened, compared by
			// id; recycled views must reset to INVISIBLE, which the else branch does.
			if (mCurrentlySelectedEvent != null && event.getId().equals(mCurrentlySelectedEvent.getId())) {
				selector.setVisibility(View.VISIBLE);
				selector.setBackgroundColor(UIUtils.getPrimaryColor(mContext));
			} else {
				selector.setVisibility(View.INVISIBLE);
			}

			TextView nameView = (TextView) view.findViewById(R.id.signin_event_name);
			nameView.setText(event.getName());

			TextView dateView = (TextView) view.findViewById(R.id.signin_event_time);

			if (event.getStartDate() != null && event.getEndDate() != null) {
				String dateText = DateUtils.getEventPeriod(event.getStartDate(), event.getEndDate());
				dateView.setText(dateText);
			} else {
				// Cleared explicitly because a recycled view may still show another event's dates.
				dateView.setText("");
			}

			TextView locationView = (TextView) view.findViewById(R.id.signin_event_location);
			locationView.setText(event.getDescription());

			ImageView imageView = (ImageView) view.findViewById(R.id.signin_event_image);
			// Falls back to the app icon when the event icon cannot be loaded.
			Picasso.with(getApplicationContext())
					.load(event.getIcon())
					.error(R.drawable.icon)
					.fit()
					.centerInside()
					.into(imageView);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Metric.Builder metricBuilder = Metric.Builder.create()
							.setMetricType(Metric.METRIC_TYPE_USER_ACTION)
							.setIdentifier("eventselectbutton")
							.addMetadata("view", "eventpicker")
							.addMetadata("rowindex", position + "")
							.addMetadata("numrows", mTotalRows);

					String eventtime = "upcoming";
					// Uses the raw end date without the one-day grace of getEvents, so an event in
					// that day is listed as upcoming but tagged "past".
					if (event.getEndDate() != null && DateUtils.isInPast(event.getEndDate())) {
						eventtime = "past";
					}

					metricBuilder.addMetadata("eventtime", eventtime)
							.track();

					selectEvent(event);
				}
			});

			return view;
		}

	}

}
