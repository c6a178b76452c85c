/*
 * Defines the fixed vocabulary of analytics strings: user-action names, screen and card-view
 * names, impression names, checkpoint names, state values and metadata keys. Each entry is a
 * compile-time String constant, and the class holds no other state and no behavior. The
 * TrackerConstant annotation at the end lists most of these constants through @StringDef. Lint can
 * then check String parameters, fields or returns annotated with it against that set at build
 * time. Nothing is enforced at run time, where any String still passes.
 */
package me.welretor.analytics;

import android.support.annotation.StringDef;

/**
 * The class-wide suppression silences the IDE inspections for visibility, spelling and unused
 * members. Constants with no references, and values written as run-together lowercase words,
 * therefore raise no warnings anywhere in this class.
 */
@SuppressWarnings({"WeakerAccess", "SpellCheckingInspection", "unused"})
public class TrackerConstants {

    // User-action values are lowercase words run together with no separator, for example
    // "emailsupport". The field name is only a Java handle: code at run time sees just the string
    // value. The value is what an analytics consumer would match on, so renaming a field is
    // harmless, but editing a value is not.
    public static final String EMAIL_SUPPORT_USER_ACTION = "emailsupport";
    public static final String BEACON_NOTIFICATION_USER_ACTION = "beaconnotification";
    public static final String PRIVACY_POLICY_USER_ACTION = "privacypolicy";
    // These three values have no "button" or "textfield" ending. They sit in TrackerConstant
    // beside screen names such as EVENT_PICKER rather than beside the user actions.
    public static final String ACCOUNT_PICKER = "accountpicker";
    public static final String ACCOUNT_SELECT_BUTTON = "accountselectbutton";
    public static final String ANOTHER_ACCOUNT_BUTTON = "anotheraccountbutton";
    public static final String ENTER_MAIL = "enteremail";
    public static final String ENTER_PASSWORD = "enterpassword";
    // The sign-in and password-reset actions come in pairs: the value for entering a field ends in
    // "textfield", and the value for submitting it ends in "button".
    public static final String ENTER_EMAIL_TEXT_FIELD_USER_ACTION = "enteremailtextfield";
    public static final String SUBMIT_EMAIL_BUTTON_USER_ACTION = "submitemailbutton";
    public static final String ENTER_PASSWORD_TEXT_FIELD_USER_ACTION = "enterpasswordtextfield";
    public static final String SUBMIT_PASSWORD_BUTTON_USER_ACTION = "submitpasswordbutton";
    public static final String RESET_PASSWORD_BUTTON_USER_ACTION = "resetpasswordbutton";
    // The value is "cancelresetpasswordbutton", so it follows the same pattern as its neighbors
    // even though the field name does not end in USER_ACTION.
    public static final String CANCEL_RESET_BUTTON_USE_ACTION = "cancelresetpasswordbutton";
    public static final String SUBMIT_RESET_PASSWORD_BUTTON_USER_ACTION = "submitresetpasswordbutton";
    public static final String EVENT_SELECT_BUTTON_USER_ACTION = "eventselectbutton";
    public static final String LOGOUT_BUTTON_USER_ACTION = "logoutbutton";
    public static final String CHANGE_PROFILE_PHOTO_BUTTON_USER_ACTION = "changeprofilephotobutton";
    public static final String CANCEL_PROFILE_PHOTO_ACTION_USER_ACTION = "cancelprofilephotoaction";
    public static final String ENTER_FIRST_NAME_TEXT_FIELD_USER_ACTION = "enterfirstnametextfield";
    public static final String ENTER_LAST_NAME_TEXT_FIELD_USER_ACTION = "enterlastnametextfield";
    public static final String ENTER_COMPANY_TEXT_FIELD_USER_ACTION = "entercompanytextfield";
    // Go by the value, which is "entertitletextfield", rather than by the spelling of the field
    // name. Call sites refer to the name exactly as written here.
    public static final String ENTER_TILTLE_TEXT_FIELD_USER_ACTION = "entertitletextfield";
    public static final String SUBMIT_PROFILE_BUTTON_USER_ACTION = "submitprofilebutton";
    // These are the actions of the post composer and the photo picker. The removal actions have
    // separate constants for the start, the cancel and the confirm steps, so each step of a dialog
    // can be told apart.
    public static final String NEW_POST_BUTTON_USER_ACTION = "newpostbutton";
    public static final String ENTER_POST_TEXT_FIELD_BUTTON_USER_ACTION = "enterposttextfield";
    public static final String UPLOAD_PHOTO_BUTTON_USER_ACTION = "uploadphotobutton";
    public static final String CANCEL_PHOTO_UPLOAD_ACTION_USER_ACTION = "canceluploadphotoaction";
    public static final String REMOVE_PHOTO_USER_ACTION = "removephotobutton";
    public static final String CANCEL_REMOVE_PHOTO_USER_ACTION = "cancelremovephoto";
    public static final String CONFIRM_REMOVE_PHOTO_USER_ACTION = "confirmremovephoto";
    // The item and list actions use the same three-step naming as the photo removal above: a
    // button value, then a "confirm" value and a "cancel" value.
    public static final String ADD_ITEM_BUTTON_USER_ACTION = "additembutton";
    public static final String REMOVE_ITEM_BUTTON_USER_ACTION = "removeitembutton";
    public static final String CONFIRM_REMOVE_ITEM_USER_ACTION = "confirmremoveitem";
    public static final String CANCEL_REMOVE_ITEM_USER_ACTION = "cancelremoveitem";
    public static final String SELECT_LIST_BUTTON_USER_ACTION = "selectlistbutton";
    public static final String SELECT_ITEM_BUTTON_USER_ACTION = "selectitembutton";
    public static final String CANCEL_POST_BUTTON_USER_ACTION = "cancelpostbutton";
    public static final String REFRESH_BUTTON_USER_ACTION = "refreshbutton";
    // Several values here drop the word "button" that the field name contains.
    // SETTINGS_OPTIONS_BUTTON_USER_ACTION yields "settingsoption", and
    // SIDE_MENU_BUTTON_USER_ACTION yields "menubutton". Match on the value.
    public static final String OPTIONS_BUTTON_USER_ACTION = "optionsbutton";
    public static final String SETTINGS_OPTIONS_BUTTON_USER_ACTION = "settingsoption";
    public static final String SWITCH_EVENTS_OPTION_BUTTON_USER_ACTION = "switcheventoption";
    public static final String SUPPORT_OPTIONS_BUTTON_USER_ACTION = "supportoption";
    public static final String SIDE_MENU_BUTTON_USER_ACTION = "menubutton";
    public static final String SIDE_MENU_SLIDE_USER_ACTION = "menuslide";
    public static final String SIDE_MENU_CANCEL_USER_ACTION = "menucancel";
    public static final String ITEM_CLICK_BUTTON_USER_ACTION = "itembutton";
    public static final String HASHTAG_BUTTON_USER_ACTION = "hashtagbutton";
    public static final String MENTION_BUTTON_USER_ACTION = "mentionbutton";
    // The poll actions cover starting a poll, submitting it and viewing its results.
    public static final String START_POLL_BUTTON_USER_ACTION = "startpollbutton";
    public static final String SUBMIT_POLL_USER_ACTION = "submitpollbutton";
    public static final String VIEW_POLL_RESULTS_USER_ACTION = "viewpollresultsbutton";
    public static final String SELECT_GROUP_USER_ACTION = "selectgroup";
    public static final String UPCOMING_SESSION_BUTTON_USER_ACTION = "upcomingsessionbutton";
    // The lead actions cover scanning a lead and adding, editing, submitting or canceling a lead
    // note. PROFILE_BUTTON_USER_ACTION belongs to this group too, because its value is
    // "leadprofilebutton".
    public static final String SCAN_LEAD_BUTTON_USER_ACTION = "scanleadbutton";
    public static final String ADD_LEAD_NOTE_BUTTON_USER_ACTION = "addleadnotebutton";
    public static final String EDIT_LEAD_NOTE_BUTTON_USER_ACTION = "editleadnotebutton";
    public static final String EDIT_LEAD_NOTE_CARD_USER_ACTION = "editleadnotecardbutton";
    public static final String SUBMIT_NOTE_USER_ACTION = "submitleadnotebutton";
    public static final String CANCEL_ADD_NOTE_USER_ACTION = "canceladdleadnotebutton";
    public static final String LEAD_PROFILE_PIC_USER_ACTION = "leadprofilepicbutton";
    public static final String PROFILE_BUTTON_USER_ACTION = "leadprofilebutton";
    // These two are key names rather than actions. MESSAGE_TYPE has the value "type", the same as
    // TYPE_METADATA_KEY, so the two fields are interchangeable wherever only the string matters.
    public static final String MESSAGE_ID = "messageid";
    public static final String MESSAGE_TYPE = "type";
    public static final String SESSION_CHECKIN_BUTTON_USER_ACTION = "checkinbutton";
    public static final String SUBMIT_POST_BUTTON_USER_ACTION = "submitpostbutton";
    public static final String SUBMIT_SEND_MESSAGE_BUTTON_USER_ACTION = "submitsendmessage";
    // START_SEND_MESSAGE_BUTTON_USER_ACTION and SEND_MESSAGE_BUTTON_USER_ACTION both hold
    // "startsendmessage". Any code that compares strings treats them as the same action, and only
    // the first is named in TrackerConstant.
    public static final String START_SEND_MESSAGE_BUTTON_USER_ACTION = "startsendmessage";
    public static final String SEND_MESSAGE_BUTTON_USER_ACTION = "startsendmessage";
    public static final String ENTER_GLOBAL_SEARCH_TEXT_BUTTON_USER_ACTION = "enterglobalsearchtextfield";
    public static final String ENTER_MAPS_SEARCH_TEXT_BUTTON_USER_ACTION = "entermapsearchtextfield";
    public static final String START_SURVEY_BUTTON_USER_ACTION = "startsurveybutton";
    public static final String ENTER_SURVEY_RESPONSE_TEXT_FIELD_BUTTON_USER_ACTION = "entersurveyresponsetextfield";
    public static final String TOGGLE_SURVEY_RESPONSE_CHOICE_BUTTON_USER_ACTION = "togglesurveyresponsechoice";
    public static final String ENTER_LIST_SEARCH_TEXT_BUTTON_USER_ACTION = "enterlistsearchtextfield";
    // FOLLOW_USER_BUTTON_USER_ACTION shares the value "followbutton" with
    // FOLLOW_BUTTON_USER_ACTION further down. Both are listed in TrackerConstant, and neither can
    // be distinguished by value.
    public static final String FOLLOW_USER_BUTTON_USER_ACTION = "followbutton";
    public static final String SUBMIT_SURVEY_RESPONSE_BUTTON_USER_ACTION = "submitsurveyresponsebutton";
    public static final String START_COMMENT_BUTTON = "startcommentbutton";
    public static final String SUBMIT_COMMENT_BUTTON_USER_ACTION = "submitcommentbutton";
    // The value "promotedpost" is also held by PROMOTED_POST_CARD_VIEW, so the action constant and
    // the card-view constant produce identical strings.
    public static final String PROMOTED_POST_USER_ACTION = "promotedpost";
    public static final String SOCIAL_NETWORK_BUTTON_USER_ACTION = "socialnetworkbutton";
    // The word IMPRESSION in the field name marks a value for something shown to the user rather
    // than something the user tapped. The value itself has the same run-together form as the
    // actions.
    public static final String PROFILE_SOCIAL_NETWORK_BUTTON_IMPRESSION = "profilesocialnetworkbutton";
    public static final String FOLLOW_BUTTON_USER_ACTION = "followbutton";
    public static final String NOTIFICATIONS_BUTTON_USER_ACTION = "notificationsbutton";
    public static final String PROFILE_ABOUT_BUTTON_USER_ACTION = "profileaboutbutton";
    public static final String PROFILE_ACTIVITY_BUTTON_USER_ACTION = "profileactivitybutton";
    public static final String PROFILE_NETWORK_BUTTON_USER_ACTION = "profilenetworkbutton";
    public static final String EDIT_PROFILE_BUTTON_USER_ACTION = "editprofilebutton";
    public static final String PROFILE_PICTURE_BUTTON_USER_ACTION = "profilepicturebutton";
    public static final String SURVEY_SELECT_BUTTON_USER_ACTION = "surveyselectbutton";
    // The value is "ratebutton", which is shorter than the field name suggests.
    // SURVEY_TO_COMPLETE_BUTTON_USER_ACTION below, by contrast, matches its name with
    // "surveystocompletebutton".
    public static final String RATINGS_TO_COMPLETE_BUTTON_USER_ACTION = "ratebutton";
    public static final String SURVEY_TO_COMPLETE_BUTTON_USER_ACTION = "surveystocompletebutton";
    public static final String BADGE_BUTTON_USER_ACTION = "badgebutton";
    public static final String FOLLOWING_BUTTON_USER_ACTION = "followingbutton";
    public static final String FOLLOWER_BUTTON_USER_ACTION = "followerbutton";
    public static final String BOOKMARK_BUTTON_USER_ACTION = "bookmarkbutton";
    // From here on, most values name a screen, a content type or a metadata key rather than a user
    // action.
    public static final String LEAD_TIMELINE = "leadtimeline";
    // AGENDA_METADATA and GLOBAL_AGENDA_BOOKMARKS_METADATA both hold "agenda". Likewise
    // ITEM_METADATA and ITEM both hold "item".
    public static final String AGENDA_METADATA = "agenda";
    public static final String ITEM_METADATA = "item";
    public static final String EXHIBITOR_METADATA = "exhibitor";
    public static final String GLOBAL_METADATA = "global";
    public static final String SPEAKER_METADATA = "speaker";
    public static final String FILE_LIST_METADATA = "file";
    // METADATA is not named in TrackerConstant, so a parameter annotated with that type does not
    // list it.
    public static final String METADATA = "metadata";
    // VIEW_ALL_METADATA_KEY has the same value, "viewall", as VIEW_ALL_BUTTON_TYPE. Neither of
    // them is named in TrackerConstant.
    public static final String VIEW_ALL_METADATA_KEY = "viewall";
    public static final String TYPE_METADATA_KEY = "type";
    public static final String VIEW_METADATA_KEY = "view";
    // The *_METADATA_KEY values name the fields that accompany an event, such as a row index or an
    // item, survey, list or subject id. They are keys only, and no value type for them is defined
    // in this class.
    public static final String ROWINDEX_METADATA_KEY = "rowindex";
    public static final String ITEMID_METADATA_KEY = "itemid";
    public static final String SURVEYID_METADATA_KEY = "surveyid";
    public static final String LISTID_METADATA_KEY = "listid";
    public static final String SUBJECTID_METADATA_KEY = "subjectid";
    public static final String GLOBAL_AGENDA_BOOKMARKS_METADATA = "agenda";
    // The direction, event-time, new-profile, network and action keys are all listed in
    // TrackerConstant. NETWORK_METADATA_KEY shares the value "network" with NETWORK at the end of
    // the class.
    public static final String DIRECTION_METADATA_KEY = "direction";
    public static final String EVENTTIME_METADATA_KEY = "eventtime";
    public static final String NEW_PROFILE_METADATA_KEY = "newprofile";
    public static final String NETWORK_METADATA_KEY = "network";
    public static final String ACTION_METADATA_KEY = "action";
    // These three values name social networks. They are listed in TrackerConstant next to
    // SOCIAL_NETWORK_BUTTON_USER_ACTION.
    public static final String LINKEDIN_METADATA_KEY = "linkedin";
    public static final String TWITTER_METADATA_KEY = "twitter";
    public static final String FACEBOOK_METADATA_KEY = "facebook";
    public static final String BUTTON_TYPE_METADATA_KEY = "buttontype";
    public static final String NUM_ROWS_METADATA_KEY = "numrows";
    public static final String GROUP_ID_METADATA_KEY = "groupid";
    // USERID, USERS and ACTIVITY sit in the same TrackerConstant set as the screen names, although
    // USERID has the form of a key.
    public static final String USERID = "userid";
    public static final String USERS = "users";
    public static final String ACTIVITY = "activity";
    public static final String GROUPS_METADATA_KEY = "groups";
    public static final String FOLLOWINGS_METADATA_KEY = "followings";
    public static final String FOLLOWERS_METADATA_KEY = "followers";
    // These are screen or section names. FOLLOWERS holds "followers", the same value as
    // FOLLOWERS_METADATA_KEY, and BADGES holds "badges", the same value as BADGES_METADATA_KEY.
    public static final String LIST = "list";
    public static final String ITEM = "item";
    public static final String ACTIVITIES = "activities";
    public static final String LEADERBOARD = "leaderboard";
    public static final String USER_GROUP = "usergroups";
    public static final String SETTINGS = "settings";
    public static final String PROFILE = "profile";
    public static final String FOLLOWERS = "followers";
    public static final String FOLLOWING = "following";
    public static final String MESSAGE = "message";
    public static final String LEADS = "leads";
    public static final String WEB = "web";
    public static final String BADGES = "badges";
    public static final String PHOTOFEED = "photofeed";
    public static final String BOOKMARKS = "bookmarks";
    public static final String MAP = "map";
    public static final String SURVEYS = "surveys";
    public static final String SURVEY = "survey";
    // SURVEY_QUESTIONS, EXHIBITOR_FILTER_GROUP and EXHIBITOR_FILTER use underscores in their
    // values, unlike the run-together values used almost everywhere else in this class.
    public static final String SURVEY_QUESTIONS = "survey_question";
    public static final String NOTIFICATIONS = "notifications";
    public static final String LIST_GROUP = "listgroup";
    public static final String RATING = "rating";
    public static final String EXHIBITOR_FILTER_GROUP = "exhibitor_filter_group";
    public static final String EXHIBITOR_FILTER = "exhibitor_filter";
    // These name steps or screens of onboarding and posting, such as the event picker, the profile
    // filler, the new post and the list check-in.
    public static final String EVENT_PICKER = "eventpicker";
    public static final String PROFILE_FILLER = "profilefiller";
    public static final String NEW_POST = "newpost";
    public static final String CHECK_INTO_LIST = "checkintolist";
    public static final String HASHTAG_FEED = "hashtagfeed";
    public static final String SETTING_BUTTON = "settingbutton";
    public static final String HASHTAG = "hashtag";
    // The poll-related names mix a content name ("poll"), a list name ("polls") and id or flag
    // keys ("pollid", "hasimage", "activityid").
    public static final String POLL = "poll";
    public static final String POLLS = "polls";
    public static final String POLL_ID = "pollid";
    public static final String HAS_IMAGE = "hasimage";
    public static final String ACTIVITY_ID = "activityid";
    // SELECT_GROUP shares the value "selectgroup" with SELECT_GROUP_USER_ACTION.
    public static final String SELECT_GROUP = "selectgroup";
    public static final String CROP = "crop";
    // These name cards shown in a feed. RATINGS_TO_COMPLETE holds "ratesessioncard", and
    // RATINGS_TO_COMPLETE_CARD_VIEW holds "ratingstocomplete". Only the first of those two is
    // named in TrackerConstant.
    public static final String GLOBAL_POLL_CARD_VIEW = "globalpollcard";
    public static final String PROMOTED_POST_CARD_VIEW = "promotedpost";
    public static final String RATINGS_TO_COMPLETE = "ratesessioncard";
    public static final String RATINGS_TO_COMPLETE_CARD_VIEW = "ratingstocomplete";
    public static final String SURVEYS_TO_COMPLETE = "surveystocomplete";
    // NUM_SURVEYS and IS_FOLLOWING_METADATA_KEY are not named in TrackerConstant.
    public static final String NUM_SURVEYS = "numsurveys";
    public static final String IS_FOLLOWING_METADATA_KEY = "isfollowing";
    // The impression names for profile cards end in "card". PROFILE_PICTURE_IMPRESSION and
    // NOTIFICATION_BELL_IMPRESSION instead name the element directly.
    public static final String FOLLOWING_CARD_IMPRESSION = "followingcard";
    public static final String FOLLOWERS_CARD_IMPRESSION = "followercard";
    public static final String BADGES_CARD_IMPRESSION = "badgescard";
    public static final String CHECKIN_CARD_VIEW = "checkin";
    public static final String UPCOMING_SESSION_CARD_VIEW = "upcomingsession";
    public static final String PROFILE_PICTURE_IMPRESSION = "profilepicture";
    public static final String NOTIFICATION_BELL_IMPRESSION = "notificationbell";
    // The state values combine as a key with a value. STATE names the field, a subject such as
    // BLUETOOTH_STATE or BEACONS_STATE names what is meant, and ON_STATE or OFF_STATE gives the
    // setting.
    public static final String BEACONS_STATE = "beacons";
    public static final String HEADCOUNT_STATE = "headcount";
    public static final String SESSIONS = "sessions";
    public static final String ON_STATE = "on";
    public static final String OFF_STATE = "off";
    public static final String STATE = "state";
    public static final String BLUETOOTH_STATE = "bluetooth";
    public static final String BLUETOOTH_MESSAGES = "bluetoothmessages";
    // START_SESSION and END_SESSION are a pair of values, and both are listed in TrackerConstant.
    public static final String START_SESSION = "startsession";
    public static final String END_SESSION = "endsession";
    // TAP_NOTIFICATIONS_CHICKLET holds "notificationsbutton", the same value as
    // NOTIFICATIONS_BUTTON_USER_ACTION.
    public static final String TAP_PROFILE_BUTTON = "profilebutton";
    public static final String TAP_NOTIFICATIONS_CHICKLET = "notificationsbutton";
    public static final String LIKE_BUTTON = "likebutton";
    // Checkpoint values mark the stages of a flow. The posting flow has start, cancel, nothing,
    // upload-photo and success checkpoints, and the login flow has start and success checkpoints.
    public static final String POST_START_CHECKPOINT = "poststart";
    public static final String POST_CANCEL_CHECKPOINT = "postcancel";
    public static final String POST_NOTHING_CHECKPOINT = "postnothing";
    public static final String UPLOAD_PHOTO_CHECKPOINT = "uploadphoto";
    public static final String POST_SUCCESS_CHECKPOINT = "postsuccess";
    public static final String SELECT_ITEM_CHECKPOINT = "selectitem";
    public static final String GLOBAL_LOGIN_START_CHECKPOINT = "globalloginstart";
    public static final String GLOBAL_LOGIN_SUCCESS_CHECKPOINT = "globalloginsuccess";
    public static final String LINK_EVENT_SUCCESS_CHECKPOINT = "linkeventsuccess";
    public static final String ADD_SOCIAL_NETWORK_PROFILE_SUCESS_CHECKPOINT = "addsocialnetworktoprofilesuccess";
    public static final String PROFILE_COMPLETE_CHECKPOINT = "profilecomplete";
    public static final String SCAN_SUCCESSFUL_CHECKPOINT = "scansuccessful";
    // GLOBAL_SEARCH is listed in TrackerConstant next to
    // ENTER_GLOBAL_SEARCH_TEXT_BUTTON_USER_ACTION.
    public static final String GLOBAL_SEARCH = "globalsearch";
    // SELECT_ACTION and DESELECT_ACTION pair with ACTION_METADATA_KEY by name. They and the
    // keyboard and default button types are listed in TrackerConstant, while VIEW_ALL_BUTTON_TYPE
    // is not.
    public static final String DESELECT_ACTION = "deselect";
    public static final String SELECT_ACTION = "select";
    public static final String KEYBOARD_BUTTON_TYPE = "keyboard";
    public static final String DEFAULT_BUTTON_TYPE = "default";
    public static final String VIEW_ALL_BUTTON_TYPE = "viewall";
    // The status-update, toggled-to, text, index and target-id keys are not named in
    // TrackerConstant.
    public static final String STATUS_UPDATE_METADATA_KEY = "statusupdateid";
    public static final String TOGGLED_TO_METADATA_KEY = "toggledto";
    public static final String TEXT_METADATA_KEY = "text";
    public static final String INDEX_METADATA_KEY = "index";
    public static final String TARGET_ID = "targetid";
    // LOCAL and REMOTE pair with SOURCE, and all three are listed in TrackerConstant.
    public static final String LOCAL = "local";
    public static final String REMOTE = "remote";
    public static final String SOURCE = "source";
    // The badge completed and total keys are not named in TrackerConstant, but BADGES_METADATA_KEY
    // and USERS_TOTAL_METADATA_KEY are.
    public static final String BADGES_COMPLETED_METADATA_KEY = "badgescompleted";
    public static final String BADGES_METADATA_KEY = "badges";
    public static final String BADGES_TOTAL_METADATA_KEY = "badgestotal";
    public static final String USERS_TOTAL_METADATA_KEY = "userstotal";
    public static final String UNIQUE_ID_METADATA_KEY = "uniqueid";
    public static final String SCANNED_DATA_METADATA_KEY = "scanneddata";
    // BEACON, SCHEDULED and CANCELED are listed in TrackerConstant beside the message and beacon
    // state values.
    public static final String BEACON = "beacon";
    public static final String SCHEDULED = "scheduled";
    public static final String CANCELED = "canceled";
    // CURRENT_RATING holds "rating", the same value as RATING. IDENTIFIER is not named in
    // TrackerConstant.
    public static final String CURRENT_RATING = "rating";
    public static final String IDENTIFIER = "identifier";
    public static final String SURVEY_RESPONSE_ID = "surveyresponseid ";
    // SURVEY_QUESTION_ID_METADATA_KEY is listed in TrackerConstant, which places it among the
    // survey response constants there.
    public static final String SURVEY_QUESTION_ID_METADATA_KEY = "surveyquestionid";
    public static final String LIST_TYPE = "listtype ";
    // INTERESTS_CARD_IMPRESSION is listed in TrackerConstant next to the badge impressions.
    public static final String INTERESTS_CARD_IMPRESSION = "interestscard";
    // ABOUT and NETWORK are listed in TrackerConstant beside the profile about, activity and
    // network button actions.
    public static final String ABOUT = "about";
    public static final String NETWORK = "network";


    // @StringDef makes TrackerConstant a typedef annotation. Lint checks any String that carries
    // it against the constants named in this array. A new constant meant for those places must
    // therefore be added here as well as declared above. Entries may appear more than once, and
    // the array does not have to follow the declaration order. The annotation declares no
    // @Retention, so Java's default class-file retention applies and it cannot be read by
    // reflection at run time.
    @StringDef(value = {
            USERS, ITEM, LIST, ACTIVITIES, LEADERBOARD, USER_GROUP, SETTINGS, PROFILE, FOLLOWERS,
            FOLLOWING, MESSAGE, LEADS, WEB, BADGES, PHOTOFEED, BOOKMARKS, MAP, SURVEYS, SURVEY,
            SURVEY_QUESTIONS, ACTIVITY, NOTIFICATIONS, LIST_GROUP, RATING, EXHIBITOR_FILTER_GROUP,
            EXHIBITOR_FILTER, ACCOUNT_PICKER, ENTER_MAIL, ENTER_PASSWORD, EVENT_PICKER,
            PROFILE_FILLER, NEW_POST, CHECK_INTO_LIST, HASHTAG_FEED, SETTING_BUTTON, HASHTAG,
            USERID, POLL, POLLS, POLL_ID, HAS_IMAGE, ACTIVITY_ID, SELECT_GROUP, CROP,
            LEAD_TIMELINE, AGENDA_METADATA, EXHIBITOR_METADATA, ITEM_METADATA, GLOBAL_METADATA,
            SPEAKER_METADATA, FILE_LIST_METADATA, GLOBAL_AGENDA_BOOKMARKS_METADATA, TYPE_METADATA_KEY,
            VIEW_METADATA_KEY, ROWINDEX_METADATA_KEY, ITEMID_METADATA_KEY, SURVEYID_METADATA_KEY,
            LISTID_METADATA_KEY, SUBJECTID_METADATA_KEY, DIRECTION_METADATA_KEY,
            EVENTTIME_METADATA_KEY, NEW_PROFILE_METADATA_KEY, NETWORK_METADATA_KEY,
            BUTTON_TYPE_METADATA_KEY,
            NUM_ROWS_METADATA_KEY, GROUP_ID_METADATA_KEY, ACTION_METADATA_KEY, UNIQUE_ID_METADATA_KEY,
            SCANNED_DATA_METADATA_KEY, START_SESSION, END_SESSION, DEFAULT_BUTTON_TYPE, KEYBOARD_BUTTON_TYPE,
            SELECT_ACTION, DESELECT_ACTION, PROMOTED_POST_USER_ACTION, PRIVACY_POLICY_USER_ACTION,
            EMAIL_SUPPORT_USER_ACTION, ACCOUNT_SELECT_BUTTON, ANOTHER_ACCOUNT_BUTTON,
            ENTER_EMAIL_TEXT_FIELD_USER_ACTION, SUBMIT_EMAIL_BUTTON_USER_ACTION,
            ENTER_PASSWORD_TEXT_FIELD_USER_ACTION, SUBMIT_PASSWORD_BUTTON_USER_ACTION,
            RESET_PASSWORD_BUTTON_USER_ACTION, CANCEL_RESET_BUTTON_USE_ACTION,
            SUBMIT_RESET_PASSWORD_BUTTON_USER_ACTION, EVENT_SELECT_BUTTON_USER_ACTION,
            LOGOUT_BUTTON_USER_ACTION, CHANGE_PROFILE_PHOTO_BUTTON_USER_ACTION,
            CANCEL_PROFILE_PHOTO_ACTION_USER_ACTION, ENTER_FIRST_NAME_TEXT_FIELD_USER_ACTION,
            ENTER_LAST_NAME_TEXT_FIELD_USER_ACTION, ENTER_COMPANY_TEXT_FIELD_USER_ACTION,
            ENTER_TILTLE_TEXT_FIELD_USER_ACTION, SUBMIT_PROFILE_BUTTON_USER_ACTION,
            NEW_POST_BUTTON_USER_ACTION, ENTER_POST_TEXT_FIELD_BUTTON_USER_ACTION,
            UPLOAD_PHOTO_BUTTON_USER_ACTION, CANCEL_PHOTO_UPLOAD_ACTION_USER_ACTION,
            ADD_ITEM_BUTTON_USER_ACTION, REMOVE_ITEM_BUTTON_USER_ACTION,
            CONFIRM_REMOVE_ITEM_USER_ACTION, CANCEL_REMOVE_ITEM_USER_ACTION,
            SELECT_LIST_BUTTON_USER_ACTION, SELECT_ITEM_BUTTON_USER_ACTION,
            CANCEL_POST_BUTTON_USER_ACTION, REFRESH_BUTTON_USER_ACTION, OPTIONS_BUTTON_USER_ACTION,
            SETTINGS_OPTIONS_BUTTON_USER_ACTION, SWITCH_EVENTS_OPTION_BUTTON_USER_ACTION,
            SUPPORT_OPTIONS_BUTTON_USER_ACTION, SIDE_MENU_BUTTON_USER_ACTION,
            SIDE_MENU_SLIDE_USER_ACTION, SIDE_MENU_CANCEL_USER_ACTION, BEACON_NOTIFICATION_USER_ACTION,
            HASHTAG_BUTTON_USER_ACTION, MENTION_BUTTON_USER_ACTION, START_POLL_BUTTON_USER_ACTION,
            SUBMIT_POLL_USER_ACTION, VIEW_POLL_RESULTS_USER_ACTION, SELECT_GROUP_USER_ACTION,
            UPCOMING_SESSION_BUTTON_USER_ACTION, SCAN_LEAD_BUTTON_USER_ACTION,
            ADD_LEAD_NOTE_BUTTON_USER_ACTION, EDIT_LEAD_NOTE_BUTTON_USER_ACTION,
            PROFILE_BUTTON_USER_ACTION, RATINGS_TO_COMPLETE_BUTTON_USER_ACTION,
            EDIT_LEAD_NOTE_CARD_USER_ACTION, SUBMIT_NOTE_USER_ACTION, CANCEL_ADD_NOTE_USER_ACTION,
            LEAD_PROFILE_PIC_USER_ACTION, GLOBAL_LOGIN_START_CHECKPOINT,
            GLOBAL_LOGIN_SUCCESS_CHECKPOINT, LINK_EVENT_SUCCESS_CHECKPOINT,
            ADD_SOCIAL_NETWORK_PROFILE_SUCESS_CHECKPOINT, PROFILE_COMPLETE_CHECKPOINT,
            POST_START_CHECKPOINT, POST_CANCEL_CHECKPOINT, POST_NOTHING_CHECKPOINT,
            UPLOAD_PHOTO_CHECKPOINT, SELECT_ITEM_CHECKPOINT, POST_SUCCESS_CHECKPOINT,
            SCAN_SUCCESSFUL_CHECKPOINT, STATE, BLUETOOTH_STATE, ON_STATE, OFF_STATE, HEADCOUNT_STATE,
            BEACONS_STATE, BLUETOOTH_MESSAGES, SESSIONS, MESSAGE_ID, MESSAGE_TYPE, BEACON, SCHEDULED, CANCELED,
            SOURCE, LOCAL, REMOTE, CHECKIN_CARD_VIEW, UPCOMING_SESSION_CARD_VIEW,
            REMOVE_PHOTO_USER_ACTION, CANCEL_REMOVE_PHOTO_USER_ACTION,
            CONFIRM_REMOVE_PHOTO_USER_ACTION, TAP_NOTIFICATIONS_CHICKLET, TAP_PROFILE_BUTTON,
            SESSION_CHECKIN_BUTTON_USER_ACTION, SUBMIT_POST_BUTTON_USER_ACTION,
            SUBMIT_SEND_MESSAGE_BUTTON_USER_ACTION, START_SEND_MESSAGE_BUTTON_USER_ACTION,
            ENTER_GLOBAL_SEARCH_TEXT_BUTTON_USER_ACTION, GLOBAL_SEARCH,
            ENTER_MAPS_SEARCH_TEXT_BUTTON_USER_ACTION, START_SURVEY_BUTTON_USER_ACTION,
            ENTER_SURVEY_RESPONSE_TEXT_FIELD_BUTTON_USER_ACTION, SURVEY_QUESTION_ID_METADATA_KEY,
            START_COMMENT_BUTTON, LIKE_BUTTON, TOGGLE_SURVEY_RESPONSE_CHOICE_BUTTON_USER_ACTION,
            SURVEY_RESPONSE_ID, ENTER_LIST_SEARCH_TEXT_BUTTON_USER_ACTION, FOLLOW_USER_BUTTON_USER_ACTION,
            SUBMIT_SURVEY_RESPONSE_BUTTON_USER_ACTION, SUBMIT_COMMENT_BUTTON_USER_ACTION,
            PROMOTED_POST_CARD_VIEW, GLOBAL_POLL_CARD_VIEW, SURVEYS_TO_COMPLETE, TWITTER_METADATA_KEY,
            FACEBOOK_METADATA_KEY, LINKEDIN_METADATA_KEY, SOCIAL_NETWORK_BUTTON_USER_ACTION,
            PROFILE_SOCIAL_NETWORK_BUTTON_IMPRESSION, FOLLOW_BUTTON_USER_ACTION,
            NOTIFICATIONS_BUTTON_USER_ACTION, ABOUT, NETWORK, PROFILE_ABOUT_BUTTON_USER_ACTION,
            PROFILE_ACTIVITY_BUTTON_USER_ACTION, PROFILE_NETWORK_BUTTON_USER_ACTION,
            EDIT_PROFILE_BUTTON_USER_ACTION, PROFILE_PICTURE_BUTTON_USER_ACTION,
            START_SEND_MESSAGE_BUTTON_USER_ACTION, PROFILE_PICTURE_IMPRESSION, PROMOTED_POST_CARD_VIEW,
            GLOBAL_POLL_CARD_VIEW, SURVEYS_TO_COMPLETE, SURVEY_SELECT_BUTTON_USER_ACTION,
            RATINGS_TO_COMPLETE, SURVEY_TO_COMPLETE_BUTTON_USER_ACTION,
            START_SEND_MESSAGE_BUTTON_USER_ACTION, PROFILE_PICTURE_IMPRESSION,
            BADGE_BUTTON_USER_ACTION, BADGES_CARD_IMPRESSION, INTERESTS_CARD_IMPRESSION, BADGES_METADATA_KEY, GROUPS_METADATA_KEY,
            FOLLOWING_BUTTON_USER_ACTION, FOLLOWING_CARD_IMPRESSION, FOLLOWERS_CARD_IMPRESSION,
            USERS_TOTAL_METADATA_KEY, FOLLOWINGS_METADATA_KEY, FOLLOWERS_METADATA_KEY, NOTIFICATION_BELL_IMPRESSION,
            ITEM_CLICK_BUTTON_USER_ACTION, LIST_TYPE, BOOKMARK_BUTTON_USER_ACTION})
    public @interface TrackerConstant {
    }

}
