/*
 * Drives the app's settings screen, built from a preference XML resource, whose rows reflect the
 * signed-in user, locally stored settings and cloud-config switches. onCreate looks up every row,
 * reads which social networks and messaging are enabled, attaches the click handlers and then
 * calls synchronizeUI to add or remove rows to match the current user. Actions that change the
 * account, such as connecting or disconnecting a network, send a new User back through mUser and
 * call synchronizeUI again. Notification and messaging toggles are sent to the server, with the
 * boxes restored from stored values when a request fails. Connecting goes through
 * startActivityForResult or the Facebook session manager, and every result is first handed to that
 * manager in onActivityResult.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.SignInEventPickerActivity;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.CurrentUserSettings;
import me.welretor.api.model.NotificationSettings;
import me.welretor.api.model.v2.OAuthPartner;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ibeacon.BeaconService;
import me.welretor.image.Utils;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.dialog.LogoutAlertDialog;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.HelpShiftHelper;
import me.welretor.views.IconPreference;

public class DDPreferencesFragment extends PreferenceFragment {

    /**
     * Request codes for activities started from this fragment; onActivityResult tells results
     * apart by these four distinct values.
     */
    private static final int TWITTER_AUTHORIZATION = 1;
    private static final int FACEBOOK_AUTHORIZATION = 2;
    private static final int LINKED_IN_AUTHORIZATION = 3;
    private static final int EVENT_PICKER_ACTIVITY = 4;

    /**
     * Row references are filled in by onCreate from the preference keys and stay fixed, so
     * categories can be removed and re-added later without another lookup.
     */
    private IconPreference mFacebookPref;
    private IconPreference mTwitterPref;
    private IconPreference mLinkedInPref;
    private IconPreference mSupportPref;
    private Preference mSwitchEventPref;
    private Preference mPrivacyPolicyPref;

    private Preference mAboutThisAppPref;
    /**
     * These flags keep their default of false unless readConfig finds a bundled app, so in that
     * case every social row and the messaging category stay hidden.
     */
    private boolean mFacebookEnabled;
    private boolean mTwitterEnabled;
    private boolean mLinkedInEnabled;
    private boolean mPrivateMessagingEnabled;

    /**
     * Working copy of the signed-in user. It is replaced after OAuth results and disconnect
     * callbacks, and edited in place by applyUserChanges.
     */
    private User mUser;

    private PreferenceCategory mConnectAccountsCategory;

    private CheckBoxPreference mPrivateMessagesPref;
    private PreferenceCategory mPrivateMessagesCategory;
    private PreferenceCategory mManageFacebookCategory;
    private PreferenceCategory mManageTwitterCategory;
    private PreferenceCategory mManageLinkedInCategory;

    private PreferenceScreen mPreferenceScreen;
    private CheckBoxPreference mNotificationReceivePref;
    private CheckBoxPreference mNotificationPushPref;
    private CheckBoxPreference mAgendaNotificationPref;
    private CheckBoxPreference mBeaconNotificationPref;
    private Preference mDisconnectFacebookPref;
    private Preference mDisconnectTwitterPref;
    private Preference mDisconnectLinkedInPref;
    private CheckBoxPreference mPushToFacebookPref;
    private CheckBoxPreference mPushToTwitterPref;
    private CheckBoxPreference mPushToLinkedInPref;
    private Preference mVersionPref;

    /**
     * Created at the end of onCreate and released in onDestroy; the Facebook connect and
     * disconnect rows and every activity result go through it.
     */
    private FacebookSessionManager mFacebookSM;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        mUser = StateManager.getUser(getActivity());

        // Each findPreference key must match a key in R.xml.preferences. The casts assume the XML
        // declares the matching row types, such as CheckBoxPreference or IconPreference.
        mPreferenceScreen = (PreferenceScreen) findPreference("preference_screen");

        mNotificationReceivePref = (CheckBoxPreference) findPreference("receive_from_followers");
        mNotificationPushPref = (CheckBoxPreference) findPreference("push_to_followers");
        mAgendaNotificationPref = (CheckBoxPreference) findPreference("agenda_notifications");
        mBeaconNotificationPref = (CheckBoxPreference) findPreference("beacon_notifications");
        mPrivateMessagesPref = (CheckBoxPreference) findPreference("allow_private_messages");
        mPrivateMessagesCategory = (PreferenceCategory) findPreference("messaging_category");

        mFacebookPref = (IconPreference) findPreference("facebook");
        mTwitterPref = (IconPreference) findPreference("twitter");
        mLinkedInPref = (IconPreference) findPreference("linkedin");
        mSwitchEventPref = findPreference("switch_event");
        mPrivacyPolicyPref = findPreference("privacy_policy");

        mSupportPref = (IconPreference) findPreference("support");

        mConnectAccountsCategory = (PreferenceCategory) findPreference("connect_accounts_category");

        mManageFacebookCategory = (PreferenceCategory) findPreference("facebook_category");
        mManageTwitterCategory = (PreferenceCategory) findPreference("twitter_category");
        mManageLinkedInCategory = (PreferenceCategory) findPreference("linkedin_category");

        mDisconnectFacebookPref = findPreference("disconnect_facebook");
        mPushToFacebookPref = (CheckBoxPreference) findPreference("facebook_push");
        mDisconnectTwitterPref = findPreference("disconnect_twitter");
        mPushToTwitterPref = (CheckBoxPreference) findPreference("twitter_push");
        mDisconnectLinkedInPref = findPreference("disconnect_linkedin");
        mPushToLinkedInPref = (CheckBoxPreference) findPreference("linkedin_push");

        mAboutThisAppPref = findPreference("about_this_app");
        mVersionPref = findPreference("version");

        // The social and support rows are IconPreference, so their icons are set here in code
        // rather than through the XML attributes.
        mFacebookPref.setPrefIcon(getResources().getDrawable(R.drawable.facebook_selected));
        mTwitterPref.setPrefIcon(getResources().getDrawable(R.drawable.twitter_selected));
        mLinkedInPref.setPrefIcon(getResources().getDrawable(R.drawable.linkedin_selected));
        mSupportPref.setPrefIcon(getResources().getDrawable(R.drawable.message));
        mSupportPref.setTitle(R.string.support);

        readConfig();
        initClickListeners();

        synchronizeUI();

        mFacebookSM = new FacebookSessionManager(getActivity(), facebookSMCalback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Facebook session manager built in onCreate, so that onCreate must have
        // finished before the fragment is destroyed.
        mFacebookSM.clearFacebookSM();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Signals the application only when the whole app is moving to the background, not each
        // time this screen is covered by another activity of the app.
        if (Utils.isApplicationBroughtToBackground())
        {
            WelreTorApplication.onAppInBackground();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, with no check, so the application is told it is in the
        // foreground even when it never went to the background. A page-view metric with identifier
        // "settings" follows.
        WelreTorApplication.onAppReturnedToForeground();

        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_PAGE_VIEW).setIdentifier("settings").track();
       
    }

    /**
     * The Up/home action closes the hosting activity. Any other item falls through to the default
     * fragment handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void readConfig() {
        // Settings are read only for a bundled app. The social value is lowercased with Locale.US
        // and searched for each plugin name as a substring, so a value such as
        // "FacebookPlugin,TwitterPlugin" turns on Facebook and Twitter and leaves LinkedIn off.
        if (isBundledApp()) {
            String enabledSocialNetworks = CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);

            mFacebookEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("facebookplugin");
            mTwitterEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("twitterplugin");
            mLinkedInEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("linkedinplugin");

            mPrivateMessagingEnabled = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.MESSAGING_ENABLED);
        }
    }

    /**
     * Forwards every activity result to the Facebook session manager. onActivityResult calls it
     * before checking the request code, so Facebook's own login result reaches the manager even
     * though this fragment does not start that flow itself.
     */
    public void updateSession(int requestCode, int resultCode, Intent intent) {
        mFacebookSM.updateSessionData(requestCode, resultCode, intent);
    }

    private boolean isBundledApp() {
        return StateManager.isBundledApp(getActivity());
    }

    private void synchronizeUI()
    {
        // Stores mUser in the content provider in the background and updates the application's
        // copy, so both hold the same user this screen shows.
        new UserUpdateContentProviderTask(getActivity().getApplicationContext()).execute(mUser);
        ((WelreTorApplication) getActivity().getApplication()).updateUser(mUser);

        CurrentUserSettings userSettings = StateManager.getUserSettings(getActivity());

        // The two follower boxes are changed only when stored settings exist. With none, they keep
        // whatever state the XML or an earlier call gave them.
        if(userSettings != null) {
            mNotificationReceivePref.setChecked(userSettings.isReceiveFromFollowers());
            mNotificationPushPref.setChecked(userSettings.isSendToFollowers());
        }

        mAgendaNotificationPref.setChecked(StateManager.isAgendaNotificationEnabled(getActivity()));
        mBeaconNotificationPref.setChecked(StateManager.isBeaconNotificationEnabled(getActivity()));

        // The messaging category is removed for good when messaging is off. Nothing re-adds it, so
        // a later call of this method only sets the box when the flag is on.
        if (mPrivateMessagingEnabled) {
            mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
        } else {
            mPreferenceScreen.removePreference(mPrivateMessagesCategory);
        }
        // Facebook Preference
        if (mFacebookEnabled) {
            // For each network this is a three-way choice. Connected: hide the connect row and
            // show the manage category with its push box. Enabled but not connected: the reverse.
            // Disabled: hide both. Since this method runs again after connect and disconnect, both
            // directions of add and remove are needed.
            if (mUser.isOAuthConnectedToFacebook()) {
                mConnectAccountsCategory.removePreference(mFacebookPref);
                mPreferenceScreen.addPreference(mManageFacebookCategory);
                // The push-to box shows a flag kept by the application object, not the user model;
                // the push rows' click handlers write it back there.
                mPushToFacebookPref.setChecked(((WelreTorApplication) getActivity().getApplication()).isToPushToFacebook());
            } else {
                mPreferenceScreen.removePreference(mManageFacebookCategory);
                mConnectAccountsCategory.addPreference(mFacebookPref);
            }
        } else {
            mConnectAccountsCategory.removePreference(mFacebookPref);
            mPreferenceScreen.removePreference(mManageFacebookCategory);
        }

        // Twitter preference
        if (mTwitterEnabled) {
            if (mUser.isOAuthConnectedToTwitter()) {
                mConnectAccountsCategory.removePreference(mTwitterPref);
                mPreferenceScreen.addPreference(mManageTwitterCategory);
                mPushToTwitterPref.setChecked(((WelreTorApplication) getActivity().getApplication()).isToPushToTwitter());
            } else {
                mPreferenceScreen.removePreference(mManageTwitterCategory);
                mConnectAccountsCategory.addPreference(mTwitterPref);
            }
        } else {
            mConnectAccountsCategory.removePreference(mTwitterPref);
            mPreferenceScreen.removePreference(mManageTwitterCategory);
        }

        // LinkedIn preference
        if (mLinkedInEnabled) {
            if (mUser.isOAuthConnectedToLinkedIn()) {
                mConnectAccountsCategory.removePreference(mLinkedInPref);
                mPreferenceScreen.addPreference(mManageLinkedInCategory);
                mPushToLinkedInPref.setChecked(((WelreTorApplication) getActivity().getApplication()).isPushToLinkedIn());
            } else {
                mPreferenceScreen.removePreference(mManageLinkedInCategory);
                mConnectAccountsCategory.addPreference(mLinkedInPref);
            }
        } else {
            mConnectAccountsCategory.removePreference(mLinkedInPref);
            mPreferenceScreen.removePreference(mManageLinkedInCategory);
        }

        // Social Plugins category
        if (!(mFacebookEnabled || mTwitterEnabled || mLinkedInEnabled)) {
            mPreferenceScreen.removePreference(mConnectAccountsCategory);
        }

        String version = Utils.getAppVersion(getActivity());
        // The app version is put into a formatted string resource, and the row title shows the
        // result.
        String versionString = getString(R.string.flock_version, version);
        mVersionPref.setTitle(versionString);
    }

    private void initClickListeners() {

        // One shared listener serves both follower boxes. By the time a click listener runs, the
        // framework has already toggled the box, so changeNotificationsState reads the new states
        // of both boxes and sends them together.
        OnPreferenceClickListener notificationClickListener = new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                changeNotificationsState();
                return true;
            }
        };
        mNotificationReceivePref.setOnPreferenceClickListener(notificationClickListener);
        mNotificationPushPref.setOnPreferenceClickListener(notificationClickListener);

        mAgendaNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Stores the new state first, then asks AgendaAlarmService to create or cancel its
                // alarms by sending the action "CREATE" or "CANCEL" to match the box.
                StateManager.setAgendaNotification(getActivity().getApplicationContext(), mAgendaNotificationPref.isChecked());
                Intent intent = new Intent(getActivity().getApplicationContext(), AgendaAlarmService.class);

                intent.setAction((mAgendaNotificationPref.isChecked()) ? "CREATE" : "CANCEL");
                getActivity().getApplicationContext().startService(intent);
                return true;
            }
        });

        mBeaconNotificationPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The new box state is stored, reported as a metric and then applied by starting
                // or stopping BeaconService, all with the same value.
                boolean isChecked = mBeaconNotificationPref.isChecked();
                StateManager.setBeaconNotification(getActivity().getApplicationContext(), isChecked);

                trackBluetoothNotificationsState(isChecked);

                if (isChecked)
                    getActivity().startService(new Intent(getActivity().getApplicationContext(), BeaconService.class));
                else
                    getActivity().stopService(new Intent(getActivity().getApplicationContext(), BeaconService.class));

                return true;
            }
        });

        // A change listener rather than a click listener, so the new value arrives as newValue.
        // Returning false stops the framework from storing or showing it; applyUserChanges sets
        // the box itself once it has the outcome.
        mPrivateMessagesPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object newValue) {
                applyUserChanges((Boolean) newValue);
                return false;
            }
        });

        mFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Each account action is skipped when the guest-mode check returns true, so a
                // guest never starts a connect flow from here.
                if (!Utils.checkAndHandleGuestMode(getActivity())) {
                    launchOAuthFacebook();
                }
                return true;
            }
        });

        mTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Utils.checkAndHandleGuestMode(getActivity())) {
                    launchOAuthTwitter();
                }
                return true;
            }
        });

        mLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Utils.checkAndHandleGuestMode(getActivity())) {
                    launchOAuthLinkedIn();
                }
                return false;
            }
        });

        mSwitchEventPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The "frommainactivity" extra is set on the event picker. A RESULT_OK coming back
                // under EVENT_PICKER_ACTIVITY sends the user into onboarding from
                // onActivityResult.
                Intent eventPickerIntent = new Intent(getActivity(), SignInEventPickerActivity.class);
                eventPickerIntent.putExtra("frommainactivity", true);
                startActivityForResult(eventPickerIntent, EVENT_PICKER_ACTIVITY);
                // Sets the slide animation for the picker that was just launched, which is why it
                // is called right after startActivityForResult.
                getActivity().overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

                return true;
            }
        });

        mPrivacyPolicyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	String defaultPrivacyPolicyUrl = getString(R.string.privacy_policy_url);
            	// The cloud-config privacy policy URL is used when set; otherwise the URL from the
            	// string resource is opened in the in-app web view.
            	String url = CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.PRIVACY_POLICY_URL, defaultPrivacyPolicyUrl);
                startActivity(WebViewActivity.createIntent(getActivity(), url));
                return true;
            }
        });

        mSupportPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A new helper is made on every tap to open the support screen for the hosting
                // activity.
                HelpShiftHelper hs = new HelpShiftHelper();
                hs.showSupport(getActivity());

                return false;
            }
        });


        mDisconnectFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Utils.checkAndHandleGuestMode(getActivity())) {
                    disconnectFacebook();
                }
                return true;
            }
        });

        mDisconnectTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Utils.checkAndHandleGuestMode(getActivity())) {
                    disconnectTwitter();
                }
                return true;
            }
        });

        mDisconnectLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!Utils.checkAndHandleGuestMode(getActivity())) {
                    disconnectLinkedIn();
                }
                return true;
            }
        });

        mPushToFacebookPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((WelreTorApplication) getActivity().getApplication()).setPushToFacebook(mPushToFacebookPref.isChecked());
                return true;
            }
        });

        mPushToTwitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((WelreTorApplication) getActivity().getApplication()).setPushToTwitter(mPushToTwitterPref.isChecked());
                return true;
            }
        });

        mPushToLinkedInPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((WelreTorApplication) getActivity().getApplication()).setPushToLinkedIn(mPushToLinkedInPref.isChecked());
                return true;
            }
        });

        mAboutThisAppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                Intent websiteIntent = WebsiteFragmentActivity.createIntent(getActivity(), getString(R.string.about_this_app_url));
                // TITLE carries the string resource id as an int, not the resolved text.
                websiteIntent.putExtra("TITLE", R.string.about_this_app);
                startActivity(websiteIntent);

                return true;
            }
        });
    }

    /**
     * Confirms before closing the Facebook session through the session manager. Cancel does
     * nothing, and no user refresh is started here.
     */
    private void disconnectFacebook() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_facebook)
                .setMessage(R.string.settings_disconnect_confirm_message)
                .setPositiveButton(R.string.settings_disconnect_confirm_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mFacebookSM.closeSession(true);
                    }
                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    private void disconnectTwitter() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_twitter)
                .setMessage(R.string.settings_disconnect_confirm_message)
                .setPositiveButton(R.string.settings_disconnect_confirm_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Once the user confirms, the Twitter token is deleted and the returned
                        // user replaces mUser, so synchronizeUI shows the connect row again.
                        BaseSocialProvider.deleteToken(getActivity(), OAuthPartner.TWITTER, new UpdateUserCallback() {

                            @Override
                            public void userUpdated(User user) {
                                mUser = user;
                                synchronizeUI();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    private void disconnectLinkedIn() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.disconnect_linkedin)
                .setMessage(R.string.settings_disconnect_confirm_message)
                .setPositiveButton(R.string.settings_disconnect_confirm_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Same flow as disconnectTwitter, with the LinkedIn partner passed to
                        // deleteToken.
                        BaseSocialProvider.deleteToken(getActivity(), OAuthPartner.LINKEDIN, new UpdateUserCallback() {

                            @Override
                            public void userUpdated(User user) {
                                mUser = user;
                                synchronizeUI();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.settings_logout_confirm_no, null)
                .show();
    }

    protected void performLogout() {
        // Shows the logout confirmation dialog for the hosting activity; the dialog handles
        // logging out.
        new LogoutAlertDialog(getActivity()).show();
    }

    protected void changeNotificationsState() {
        boolean send = mNotificationPushPref.isChecked();
        boolean receive = mNotificationReceivePref.isChecked();
        // The stored settings object is updated with both box states before it is sent, and the
        // request shows a progress dialog while it runs.
        final CurrentUserSettings settings = StateManager.getUserSettings(getActivity().getApplicationContext());
        settings.setReceiveFromFollowers(receive);
        settings.setSendToFollowers(send);
        ServerApi.updateCurrentUserSettings(settings, new NetworkRequestProgressDialogCallback<Boolean>(getActivity(),
                R.string.updating_settings_) {

            @Override
            public void onResult(ApiResponse<Boolean> response) {
                // The settings are persisted locally only when the server reports success. On
                // error nothing is stored and the checkboxes show the stored settings again.
                if (response.getValue()) {
                    StateManager.keepUserSettings(getActivity(), settings);
                }
            }

            @Override
            public void onError(ResponseException ex) {
                // Rereads the stored settings, so each box goes back to its last value saved
                // before the failed request.
                CurrentUserSettings stored = StateManager.getUserSettings(getActivity());
                mNotificationReceivePref.setChecked(stored.isReceiveFromFollowers());
                mNotificationPushPref.setChecked(stored.isSendToFollowers());
            }
        });
    }

    /**
     * A null settings object leaves both boxes as they are.
     */
    protected void updateNotificationsState(NotificationSettings settings) {
        if (settings != null) {
            mNotificationPushPref.setChecked(settings.isSend());
            mNotificationReceivePref.setChecked(settings.isReceive());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the Facebook session manager before the request code is checked,
        // whatever the code is.
        updateSession(requestCode, resultCode, data);
        if (requestCode == FACEBOOK_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the OAuth activity returns the updated user as the serializable
                // "USER" extra. It replaces mUser, and synchronizeUI moves that network's rows
                // into the connected layout.
                mUser = (User) (data.getSerializableExtra("USER"));
                synchronizeUI();
            } else {
                DDLog.w("OAuth", "Facebook not ok");
            }
        } else if (requestCode == TWITTER_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                mUser = (User) (data.getSerializableExtra("USER"));
                synchronizeUI();
            } else {
                DDLog.w("OAuth", "Twitter not ok");
            }
        } else if (requestCode == LINKED_IN_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                mUser = (User) (data.getSerializableExtra("USER"));
                synchronizeUI();
            } else {
                DDLog.w("OAuth", "LinkedIn not ok");
            }
        } else if (requestCode == EVENT_PICKER_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK) {
                // A new event was picked, so onboarding starts and the hosting activity is closed
                // instead of this screen being refreshed.
                Intent i = new Intent(getActivity(), OnboardingFlowActivity.class);
                startActivity(i);
                getActivity().finish();
            } else {
                DDLog.w("Settings", "Event picker not ok");
            }
        } else {
            DDLog.w("OAuth", "Unknown result");
        }
    }

    protected void initializeAccountButtonsState() {
    }

    protected void applyUserChanges(final boolean wantsMessages) {
        // mUser is updated before the request, so the user sent to the server already carries the
        // requested messaging value.
        mUser.setAllowMessaging(wantsMessages);
        ServerApi.updateUser(mUser, true, new NetworkRequestProgressDialogCallback<User>(getActivity(), R.string.update_user,
                R.string.settings_updating_user_data) {
            @Override
            public void onResult(ApiResponse<User> response) {
                // Only the listed profile fields and the messaging flag are copied from the
                // server's user into the same mUser object; other fields of mUser stay as they
                // were.
                User user = response.getValue();
                mUser.setFirstName(user.getFirstName());
                mUser.setLastName(user.getLastName());
                mUser.setTitle(user.getTitle());
                mUser.setCity(user.getCity());
                mUser.setCompany(user.getCompany());
                mUser.setPhone(user.getPhone());
                mUser.setTwitterUserName(user.getTwitterUserName());
                mUser.setAllowMessaging(user.isAllowMessaging());
                ((WelreTorApplication) getActivity().getApplication()).updateUser(mUser);
                mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
            }

            @Override
            public void onError(ResponseException e) {
                // Nothing was stored: mUser and the box go back to the value before the tap.
                mUser.setAllowMessaging(!wantsMessages);
                mPrivateMessagesPref.setChecked(!wantsMessages);
            }

        });
        // mUser already holds wantsMessages at this point, so the box shows the requested state
        // while the request runs. onResult later overwrites it with the value the server stored,
        // and onError puts back the value before the tap.
        mPrivateMessagesPref.setChecked(mUser.isAllowMessaging());
    }

    protected void launchOAuthFacebook() {
        // Each launch is skipped when mUser already reports that network as connected. Facebook
        // opens a read session through the manager, while Twitter and LinkedIn open
        // WebOAuthActivity.
        if (!mUser.isOAuthConnectedToFacebook()) {
           mFacebookSM.openSessionForRead();
        }
    }


    protected void launchOAuthTwitter() {

        if (!mUser.isOAuthConnectedToTwitter()) {
            Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
            // The MODE extra tells WebOAuthActivity which flow to run. The result returns under
            // TWITTER_AUTHORIZATION, and the LinkedIn launch below uses its own code in the same
            // way.
            intent.putExtra("MODE", 1);
            startActivityForResult(intent, TWITTER_AUTHORIZATION);
        }
    }

    protected void launchOAuthLinkedIn() {
        if (!mUser.isOAuthConnectedToLinkedIn()) {
            Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
            intent.putExtra("MODE", 3);
            startActivityForResult(intent, LINKED_IN_AUTHORIZATION);
        }
    }

    private void trackBluetoothNotificationsState(boolean isBluetoothNotificationEnabled) {
        // Reports a state metric for the beacon toggle, with type "bluetoothmessages" and state
        // "on" or "off" to match the box.
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_STATE)
                .setIdentifier("settingbutton").addMetadata("type", "bluetoothmessages")
                .addMetadata("state", isBluetoothNotificationEnabled ? "on" : "off").track();
    }

    /**
     * Callbacks from the Facebook session manager. Only the user-id callback does anything:
     * updateUIState is empty.
     */
    FacebookSessionManager.FacebookCallback facebookSMCalback = new FacebookSessionManager.FacebookCallback() {
        public void updateUIState(FacebookSessionManager.FacebookState state) {
        }

        public void updateFacebookUserId(String facebookUserId) {
            // An anonymous BaseSocialProvider is built whose updateUser just calls the base
            // version. It is needed only to call updateUser with the key "FacebookUserId".
            BaseSocialProvider facebookProvider = new BaseSocialProvider() {

                @Override
                public void updateUser(String key, String value, Context context,
                                       UpdateUserCallback updateUserCallback) {
                    super.updateUser(key, value, context, updateUserCallback);
                }
            };

            facebookProvider.updateUser("FacebookUserId", facebookUserId, getActivity(), new UpdateUserCallback() {
                @Override
                public void userUpdated(User user) {
                    // A null user from the update is ignored, so mUser and the screen stay as they
                    // were.
                    if (user != null) {
                        mUser = user;
                        synchronizeUI();
                    }
                }
            });
        }
    };

}
