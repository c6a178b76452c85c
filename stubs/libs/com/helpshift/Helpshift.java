// Stand-in for the Helpshift support-chat SDK (not served by Maven): one conversation with the
// support team kept in the app's storage (shared preferences), no support service behind it.
package com.helpshift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpshift {
    private static final String PREFS = "helpshift_conversation";
    private static final String MESSAGES = "messages";

    /** The number of support replies the user has not seen yet. */
    public static int getNotificationCount(Context context) {
        int count = 0;
        JSONArray messages = messages(context);
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message.optBoolean("reply") && !message.optBoolean("read")) {
                count++;
            }
        }
        return count;
    }

    /** Opens the conversation screen on the current conversation. */
    public static void showConversation(Activity activity) {
        activity.startActivity(new Intent(activity, ConversationActivity.class));
    }

    /** Closes the current conversation and opens the screen on a new, empty one. */
    public static void showNewConversation(Activity activity) {
        save(activity, new JSONArray());
        showConversation(activity);
    }

    /** A reply of the support team arrives (unread). */
    public static void receiveReply(Context context, String text) {
        add(context, text, true);
    }

    static void add(Context context, String text, boolean reply) {
        JSONArray messages = messages(context);
        try {
            messages.put(new JSONObject().put("text", text).put("reply", reply).put("read", !reply));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        save(context, messages);
    }

    /** Marks every reply read and gives the conversation. */
    static JSONArray readAll(Context context) {
        JSONArray messages = messages(context);
        for (int i = 0; i < messages.length(); i++) {
            try {
                messages.getJSONObject(i).put("read", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        save(context, messages);
        return messages;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONArray messages(Context context) {
        try {
            return new JSONArray(prefs(context).getString(MESSAGES, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void save(Context context, JSONArray messages) {
        prefs(context).edit().putString(MESSAGES, messages.toString()).apply();
    }
}
