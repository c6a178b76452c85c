/*
 * Drives the post-update form, UpdateFragmentActivity, end to end against the stub server: event
 * setup, typed text, a tagged session, an added photo, posting, and the services that follow.
 * answer turns callback-style ServerApi calls into plain return values by waiting for each reply,
 * and inEventE1 uses it to sign in, pick event e1 and optionally link the user. open keeps every
 * built form in mForms so closeForms can tear each one down after the test. Posts are checked
 * through postedAndClosed, which waits for the form to finish with RESULT_OK and reads the
 * server's newest check-in. Upload and Facebook publishing are run by building the started
 * IntentService by hand.
 */
package me.welretor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import me.welretor.MainActivity;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.StubServerTest;
import me.welretor.WebOAuthActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Item;
import me.welretor.api.model.v2.User;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.PublishToFacebookService;
import me.welretor.db.tables.ItemTable.ItemColumns;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.SocialAutoCompleteTextView;

public class PostUpdateTest extends StubServerTest {

    /**
     * Bytes written into every shared picture file; uploads read back from the server are compared
     * with this array byte for byte.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    /**
     * Holds every controller built by open so that closeForms can tear each one down after the
     * test.
     */
    private final List<ActivityController<?>> mForms = new ArrayList<>();

    @After
    public void closeForms() {
        // Each form is paused, stopped and destroyed in turn. The restart test calls this directly
        // and then clears the list, so the @After pass does not destroy those forms a second time.
        for (ActivityController<?> form : mForms) {
            form.pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T answer(Consumer<NetworkRequestCallBack<T>> call) {
        // The second slot records that a reply arrived, separately from its value. A reply whose
        // value is null therefore still ends the wait and is returned as null.
        Object[] value = {null, false};
        call.accept(new NetworkRequestCallBack<T>() {
            @Override
            protected void handleResponse(ApiResponse<T> result) {
                value[0] = result.getValue();
                value[1] = true;
            }
        });
        waitFor(() -> (Boolean) value[1]);
        // The cast is unchecked, so the caller's type argument must match what the call delivers.
        return (T) value[0];
    }

    /** Anna in e1 as the sign-in leaves her: the event (with its configuration) and its cloud config. */
    private void inEventE1(boolean linked) throws Exception {
        // Does the same setup as inEventE1WithoutConfig, then saves the server's cloud config for
        // the form to read.
        inEventE1WithoutConfig(linked);
        CloudConfigFileManager.saveConfig(app, this.<JsonObject>answer(ServerApi::getCloudConfig));
    }

    private void inEventE1WithoutConfig(boolean linked) {
        signInAs("g1", "anna@example.com");
        // Picks e1 from the server's event list; if e1 is absent, no current event is set.
        for (Admin event : this.<List<Admin>>answer(ServerApi::listApplicationsV2)) {
            if (event.getId().equals("e1")) {
                StateManager.setCurrentEvent(app, event);
            }
        }
        // With linked false the user is never linked to e1, which aServerErrorKeepsTheForm uses to
        // make the server refuse the post. With true, the first user returned by the link call
        // becomes the current user, and an empty list would throw.
        if (linked) {
            StateManager.setUser(app, this.<List<User>>answer(callBack -> ServerApi.linkUser("e1", callBack)).get(0));
        }
    }

    private UpdateFragmentActivity open(Intent intent) {
        // setup() brings the activity to resumed. The controller is kept for teardown, and the
        // looper is idled so queued fragment work is done before the form is used.
        ActivityController<UpdateFragmentActivity> form = Robolectric.buildActivity(UpdateFragmentActivity.class, intent).setup();
        mForms.add(form);
        ShadowLooper.idleMainLooper();
        return form.get();
    }

    private UpdateFragmentActivity open() {
        return open(new Intent(app, UpdateFragmentActivity.class));
    }

    private static void type(Activity form, String text) {
        ((EditText) form.findViewById(R.id.update_text)).setText(text);
    }

    private static void post(Activity form) {
        // Posting is triggered as a menu-item selection on the activity.
        shadowOf(form).clickMenuItem(R.id.menu_update_post);
    }

    private Uri photoFile() throws Exception {
        // Each call creates a new temp file holding PHOTO and returns a file-scheme Uri for it.
        File file = File.createTempFile("shared", ".jpg");
        Files.write(file.toPath(), PHOTO);
        return Uri.fromFile(file);
    }

    /** "Add photo", "Choose a picture", and the system's picker answers with a picture. */
    private void addPhoto(Activity form) throws Exception {
        form.findViewById(R.id.update_add_photo).performClick();
        // Index 1 of the add-photo dialog is the picking option. It starts a chooser for a result,
        // which the test answers with RESULT_OK and the temp file's Uri as data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photoFile()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.update_picture_container).getVisibility());
    }

    private Intent startedService(Class<?> service) {
        // Consumes each started-service intent it passes and returns the first of the given class,
        // or null once the queue is empty. Asking twice for the same service therefore needs two
        // starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private JsonObject postedAndClosed(Activity form) {
        // Waits for the form to finish and requires RESULT_OK, then returns the last check-in the
        // server holds as the one just posted. An empty list makes get(-1) throw.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        List<JsonObject> checkins = server.getCheckins();
        return checkins.get(checkins.size() - 1);
    }

    @Test
    public void theDrawerRowPostsTextATaggedItemAndAPhoto() throws Exception {
        inEventE1WithoutConfig(true);
        loadDump(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        CloudConfigFileManager.saveConfig(app, this.<JsonObject>answer(ServerApi::getCloudConfig));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).toString().equals(app.getString(R.string.drawer_post_update))) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        UpdateFragmentActivity form = open(shadowOf(main).getNextStartedActivity());
        type(form, "Great start @ada #keynote");

        form.findViewById(R.id.update_locate).performClick();
        Button sessions = (Button) form.findViewById(2); // the first update object's button
        assertEquals("Which session are you at?", sessions.getText().toString());
        sessions.performClick();
        // The session button opens the timed-items list for a result, passing the e1-sessions id
        // as its argument.
        Intent list = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(HyveItemsWithTimingsFragmentActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("e1-sessions", list.getStringExtra(UpdateFragment.INTENT_ARGS));
        MatrixCursor row = new MatrixCursor(new String[]{ItemColumns.ID, ItemColumns.NAME});
        row.addRow(new Object[]{"e1-se1", "Opening Keynote"});
        // A cursor starts before its first row, so moveToFirst is needed before the Item can read
        // the ID and NAME columns.
        row.moveToFirst();
        shadowOf(form).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("item", new Item(row, false)));
        // The picked item's name replaces the locate button's text.
        assertEquals("Opening Keynote", ((Button) form.findViewById(R.id.update_locate)).getText().toString());
        addPhoto(form);

        post(form);
        JsonObject kept = postedAndClosed(form);
        // The server keeps the typed text as notes, the picked session as target, the @ and #
        // words in order as metadataTags, and one expected image.
        assertEquals("Great start @ada #keynote", kept.get("notes").getAsString());
        assertEquals("e1-se1", kept.getAsJsonObject("target").get("id").getAsString());
        assertEquals("[\"@ada\",\"#keynote\"]", kept.get("metadataTags").toString());
        assertEquals(1, kept.get("expectedImageCount").getAsInt());
        // The upload intent that the post started is run once through create and startCommand;
        // afterwards the server must hold exactly PHOTO under the check-in's id.
        Robolectric.buildIntentService(ImageUploadService.class, startedService(ImageUploadService.class)).create().startCommand(0, 1);
        waitFor(() -> server.getPhoto(kept.get("id").getAsString()) != null);
        assertArrayEquals(PHOTO, server.getPhoto(kept.get("id").getAsString()));

        // After posting, the form also starts ConfirmationCardFragmentActivity, whose first
        // content child shows a summary naming the session.
        Intent cards = shadowOf(form).getNextStartedActivity();
        Activity confirmation = Robolectric.buildActivity(ConfirmationCardFragmentActivity.class, cards).setup().get();
        String shown = ((TextView) ((ViewGroup) confirmation.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertEquals("Update posted\n\nYour update about Opening Keynote is in the activity feed.", shown);
    }

    @Test
    public void aPostNeedsTextOrAPhotoAndOnlyAPhotoIsUploaded() throws Exception {
        inEventE1(true);
        UpdateFragmentActivity empty = open();
        // Whitespace-only text counts as empty: posting shows the nothing_to_post toast and the
        // form stays open.
        type(empty, "   ");
        post(empty);
        assertEquals(app.getString(R.string.nothing_to_post), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        UpdateFragmentActivity textOnly = open();
        type(textOnly, "Just words");
        post(textOnly);
        // Text alone posts with expectedImageCount 0 and starts no ImageUploadService.
        assertEquals(0, postedAndClosed(textOnly).get("expectedImageCount").getAsInt());
        assertNull(startedService(ImageUploadService.class));

        UpdateFragmentActivity photoOnly = open();
        addPhoto(photoOnly);
        post(photoOnly);
        JsonObject kept = postedAndClosed(photoOnly);
        // A photo alone posts with empty notes and starts an upload for that check-in's id. Two
        // check-ins in total show that the empty form posted nothing.
        assertEquals("", kept.get("notes").getAsString());
        assertEquals(kept.get("id").getAsString(), startedService(ImageUploadService.class).getStringExtra("checkinId"));
        assertEquals(2, server.getCheckins().size());
    }

    @Test
    public void sharedTextOrPictureFromAnotherAppFillsTheForm() throws Exception {
        inEventE1(true);
        for (String type : new String[]{"text/plain", "image/jpeg"}) {
            // Both MIME types must resolve first to UpdateFragmentActivity for ACTION_SEND.
            List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEND).setType(type), 0);
            assertEquals(UpdateFragmentActivity.class.getName(), handlers.get(0).activityInfo.name);
        }
        UpdateFragmentActivity text = open(new Intent(app, UpdateFragmentActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Seen at <b>Pier 4</b>"));
        // Shared text has its markup stripped before it fills the text field.
        assertEquals("Seen at Pier 4", ((EditText) text.findViewById(R.id.update_text)).getText().toString());

        UpdateFragmentActivity picture = open(new Intent(app, UpdateFragmentActivity.class).setAction(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photoFile()));
        assertEquals(View.VISIBLE, picture.findViewById(R.id.update_picture_container).getVisibility());
        post(picture);
        postedAndClosed(picture);
        Robolectric.buildIntentService(ImageUploadService.class, startedService(ImageUploadService.class)).create().startCommand(0, 1);
        // Unlike the drawer test, the photo is read back under the fixed id p1 rather than the id
        // from the returned check-in.
        waitFor(() -> server.getPhoto("p1") != null);
        assertArrayEquals(PHOTO, server.getPhoto("p1"));
    }

    @Test
    public void aPostCarriesTheDevicesLastKnownLocation() throws Exception {
        inEventE1(true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(59.9075);
        fix.setLongitude(10.7376);
        // The fix is set as the network provider's last known location before the form opens. The
        // posted check-in must carry the same coordinates exactly, since the delta is 0.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        UpdateFragmentActivity form = open();
        type(form, "At the pier");
        post(form);
        JsonObject kept = postedAndClosed(form);
        assertEquals(59.9075, kept.get("latitude").getAsDouble(), 0);
        assertEquals(10.7376, kept.get("longitude").getAsDouble(), 0);
    }

    @Test
    public void aShareBeforeSignInOpensTheAppsStartInstead() {
        UpdateFragmentActivity share = open(new Intent(app, UpdateFragmentActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Seen at Pier 4"));
        // With no sign-in, a share finishes the form, starts MainActivity and never adds the
        // form's fragment.
        assertTrue(share.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertNull(share.getSupportFragmentManager().findFragmentById(R.id.root_container));
    }

    @Test
    public void mentionsAndTagsAreCollectedOnceEach() throws Exception {
        inEventE1(true);
        SocialAutoCompleteTextView text = (SocialAutoCompleteTextView) open().findViewById(R.id.update_text);
        // Repeats are dropped while first-seen order and letter case are kept. The trailing ! and
        // comma are not part of a tag, and the @ inside the mail address yields no tag.
        text.setText("Thanks @ada and @grace_h! #keynote, again #keynote #Oslo2027 (mail ada@example.com)");
        assertEquals(Arrays.asList("@ada", "@grace_h", "#keynote", "#Oslo2027"), text.getMetadataTags());
    }

    @Test
    public void backAsksBeforeDiscardingOnlyWhenSomethingWasEntered() throws Exception {
        inEventE1(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        UpdateFragmentActivity empty = open();
        // With nothing typed, back is consumed and finishes the form at once without a dialog.
        assertTrue(empty.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(empty.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UpdateFragmentActivity typed = open();
        type(typed, "Half a thought");
        // Once text exists, back shows the discard question and keeps the form open. The positive
        // button discards, and the finish shows only after the looper is idled.
        typed.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.discard_update_confirmation), shadowOf(question).getMessage().toString());
        assertFalse(typed.isFinishing());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(typed.isFinishing());
    }

    @Test
    public void aServerErrorKeepsTheForm() throws Exception {
        inEventE1(false); // not linked to e1: the server refuses the post
        UpdateFragmentActivity form = open();
        type(form, "Will this go?");
        post(form);
        String couldNot = app.getString(R.string.couldnt_post_update_please_try_again);
        // The refusal is reported by toast; the form stays open with its text intact, and the
        // server stores no check-in.
        waitFor(() -> couldNot.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals("Will this go?", ((EditText) form.findViewById(R.id.update_text)).getText().toString());
        assertTrue(server.getCheckins().isEmpty());
    }

    @Test
    public void theFacebookToggleAsksForPublishingPostsAndGivesUpOnAFailedPost() throws Exception {
        inEventE1(true);
        UpdateFragmentActivity form = open();
        // Turning the Facebook toggle on adds publish_actions to the active Session's permissions
        // and stores the push-to-Facebook flag.
        form.findViewById(R.id.update_facebook).performClick();
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
        assertTrue(StateManager.isPushToFacebook(app));
        type(form, "Live from the pier");
        post(form);
        assertTrue(postedAndClosed(form).get("postToFacebook").getAsBoolean());
        // The count taken before publishing gives the index of the new entry checked below.
        int published = Request.getPublished().size();
        Robolectric.buildIntentService(PublishToFacebookService.class, startedService(PublishToFacebookService.class)).create().startCommand(0, 1);
        waitFor(() -> Request.getPublished().size() > published);
        assertEquals("Live from the pier", Request.getPublished().get(published).message);

        UpdateFragmentActivity next = open();
        // A new form reads the stored flag as on, so one click turns it off.
        next.findViewById(R.id.update_facebook).performClick();
        assertFalse(StateManager.isPushToFacebook(app));

        // To force a failed publish, the flag is set again and the session is replaced by one
        // opened with only public_profile; the service is then started directly through
        // createIntent. The failure shows the post_failed_facebook toast, turns the flag off and
        // leaves that session closed with no token.
        StateManager.setPushToFacebook(app, true);
        Session.getActiveSession().closeAndClearTokenInformation();
        Session readOnly = Session.openActiveSession(next, false, Arrays.asList("public_profile"), null);
        Robolectric.buildIntentService(PublishToFacebookService.class, PublishToFacebookService.createIntent(app, "No rights", null)).create().startCommand(0, 1);
        String failed = app.getString(R.string.post_failed_facebook);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StateManager.isPushToFacebook(app));
        assertFalse(readOnly.isOpened());
        assertNull(readOnly.getAccessToken());
    }

    @Test
    public void facebookPostingOutlastsARestartAndAFailedPublishWithNoScreenLeftIsTold() throws Exception {
        inEventE1(true);
        open().findViewById(R.id.update_facebook).performClick();
        Session.setActiveSession(null); // the app's process starts again
        // The post still publishes after the active Session was set to null.
        UpdateFragmentActivity form = open();
        type(form, "After a restart");
        post(form);
        postedAndClosed(form);
        Intent publish = startedService(PublishToFacebookService.class);
        // All forms are destroyed and the list is emptied before the service runs, so no screen is
        // left when it publishes.
        closeForms();
        mForms.clear();
        int published = Request.getPublished().size();
        Robolectric.buildIntentService(PublishToFacebookService.class, publish).create().startCommand(0, 1);
        waitFor(() -> Request.getPublished().size() > published);

        Session.getActiveSession().closeAndClearTokenInformation();
        // The same intent is run again after the token is cleared. With no form on screen, the
        // failure is still shown by toast and the push flag is turned off.
        Robolectric.buildIntentService(PublishToFacebookService.class, publish).create().startCommand(0, 1);
        String failed = app.getString(R.string.post_failed_facebook);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StateManager.isPushToFacebook(app));
    }

    @Test
    public void theTwitterToggleConnectsTheAccountThroughTheAuthorizationPage() throws Exception {
        inEventE1(true);
        UpdateFragmentActivity form = open();
        form.findViewById(R.id.update_twitter).performClick();
        ShadowActivity.IntentForResult oauth = shadowOf(form).getNextStartedActivityForResult();
        // The Twitter toggle starts WebOAuthActivity for a result with MODE 1.
        assertEquals(1, oauth.intent.getIntExtra("MODE", 0));
        WebOAuthActivity web = Robolectric.buildActivity(WebOAuthActivity.class, oauth.intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        String page;
        // The test fetches the page at the WebView's last loaded URL itself, since Robolectric's
        // WebView only records that URL.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The greedy leading .* runs as far as it can, so the group captures the last href on the
        // page; (?s) lets . match newlines.
        String allow = page.replaceFirst("(?s).*href=\"([^\"]+)\".*", "$1");
        // Handing that link to the client's shouldOverrideUrlLoading acts as the approval tap. The
        // activity then finishes with RESULT_OK and a USER extra that is connected to Twitter.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, allow));
        waitFor(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        Intent result = shadowOf(web).getResultIntent();
        assertTrue(((User) result.getSerializableExtra("USER")).isOAuthConnectedToTwitter());

        // The OAuth result is passed back to the form, after which the post carries postToTwitter
        // set to true.
        shadowOf(form).receiveResult(oauth.intent, Activity.RESULT_OK, result);
        type(form, "Tweeting this");
        post(form);
        assertTrue(postedAndClosed(form).get("postToTwitter").getAsBoolean());
    }
}
