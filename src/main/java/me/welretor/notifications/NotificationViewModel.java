/*
 * Turns one notification row into a display model. The constructor reads every column once, at the
 * cursor's current position, and rebuilds the source user through Gson when the row has a source
 * id. getFullNotificationSpan builds the row's text with a bold name, and getNotificationIntent
 * picks the screen a tap opens from the target type and id.
 */
package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Date;

import me.welretor.api.model.v2.User;
import me.welretor.ui.itemlists.UtilCursor.INotificationQuery;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * One notification row, read from a NotificationsTable cursor (UtilCursor.INotificationQuery).
 */
public class NotificationViewModel {

    /** Target types: a tap opens the item's details or the user's profile; others open nothing. */
    public static final String TARGET_ITEM = "item";
    public static final String TARGET_USER = "user";

    private final String mId;
    private final String mMessage;
    private final String mTargetId;
    private final String mTargetType;
    private final User mSource;
    private final String mPostImageUrl;
    private final boolean mHidden;
    private final Date mUpdated;

    public NotificationViewModel(Cursor cursor) {
        mId = cursor.getString(INotificationQuery.NOTIFICATION_ID);
        mMessage = cursor.getString(INotificationQuery.MESSAGE);
        mTargetId = cursor.getString(INotificationQuery.TARGET_ID);
        mTargetType = cursor.getString(INotificationQuery.TARGET_TYPE);
        mPostImageUrl = cursor.getString(INotificationQuery.POST_IMAGE_URL);
        // NotificationsManager.toValues stores IS_HIDDEN as 1 or 0; any value other than 1 reads
        // as not hidden.
        mHidden = cursor.getInt(INotificationQuery.IS_HIDDEN) == 1;
        // UPDATED holds epoch milliseconds; a NULL column gives a null date instead of one built
        // from getLong on a NULL column.
        mUpdated = cursor.isNull(INotificationQuery.UPDATED) ? null : new Date(cursor.getLong(INotificationQuery.UPDATED));
        String sourceId = cursor.getString(INotificationQuery.SOURCE_USER_ID);
        // A row with no source user id has no source, and getFullNotificationSpan then falls back
        // to the event name it is given.
        if (sourceId == null) {
            mSource = null;
        } else {
            // User has no setters for its ids, so the source is read the way the server's users are.
            JsonObject source = new JsonObject();
            // Both id fields are set to the same value, so the User built below carries the id
            // under either name.
            source.addProperty("id", sourceId);
            source.addProperty("userId", sourceId);
            source.addProperty("firstName", cursor.getString(INotificationQuery.SOURCE_FIRST_NAME));
            source.addProperty("lastName", cursor.getString(INotificationQuery.SOURCE_LAST_NAME));
            mSource = new Gson().fromJson(source, User.class);
        }
    }

    public String getId() {
        return mId;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public User getSource() {
        return mSource;
    }

    public String getPostImageUrl() {
        return mPostImageUrl;
    }

    /**
     * The source's name (the event's name when the event itself sent it) in bold, then the text.
     */
    public CharSequence getFullNotificationSpan(String eventName, Context context) {
        String name = eventName;
        if (mSource != null) {
            // The first and last names are joined by a space, with a null part read as empty. trim
            // drops the space when one part is missing: a first name with a null last name gives
            // just the first name, and two nulls give "", which the blank check below skips.
            name = ((mSource.getFirstName() == null ? "" : mSource.getFirstName()) + " "
                    + (mSource.getLastName() == null ? "" : mSource.getLastName())).trim();
        }
        SpannableStringBuilder span = new SpannableStringBuilder();
        // A blank name (no source and no event name) leaves only the message, with no bold part
        // and no leading space.
        if (StringUtils.isNotBlank(name)) {
            span.append(name);
            // The bold runs from 0 to the name's length; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
            // appended later (the space and the message) out of the style.
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.append(' ');
        }
        span.append(mMessage == null ? "" : mMessage);
        return span;
    }

    public Date getUpdated() {
        return mUpdated;
    }

    public Intent getNotificationIntent(Context context) {
        // Without a target id no screen can be opened, whatever the target type.
        if (StringUtils.isBlank(mTargetId)) {
            return null;
        }
        if (TARGET_ITEM.equals(mTargetType)) {
            return ItemDetailsFragmentActivity.createItemDetailsIntent(mTargetId, context);
        }
        if (TARGET_USER.equals(mTargetType)) {
            return ProfileDisplayFragmentActivity.createProfileActivityIntent(mTargetId, context);
        }
        // Any other target type, null included, opens nothing.
        return null;
    }
}
