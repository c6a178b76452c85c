// Stand-in for the Facebook Android SDK's Graph API request (the SDK is not rebuilt here): a
// publish needs an open session with "publish_actions"; what is published is recorded in
// getPublished() instead of being sent to Facebook.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Request {

    /** A published post: its message and photo bytes (null without a photo). */
    public static class Post {
        public final String message;
        public final byte[] photo;

        Post(String message, byte[] photo) {
            this.message = message;
            this.photo = photo;
        }
    }

    private static final List<Post> sPublished = new ArrayList<>();

    private final Session mSession;
    private final String mMessage;
    private final byte[] mPhoto;

    /** A post to the user's feed ("me/feed"), or with a photo to the user's photos ("me/photos"). */
    public Request(Session session, String message, byte[] photo) {
        mSession = session;
        mMessage = message;
        mPhoto = photo;
    }

    /** Null on success, else the error message the Graph API gives. */
    public String executeAndWait() {
        if (mSession == null || !mSession.isOpened()) {
            return "An active access token must be used";
        }
        if (!mSession.getPermissions().contains("publish_actions")) {
            return "(#200) The user hasn't authorized the application to perform this action";
        }
        synchronized (sPublished) {
            sPublished.add(new Post(mMessage, mPhoto));
        }
        return null;
    }

    public static List<Post> getPublished() {
        synchronized (sPublished) {
            return new ArrayList<>(sPublished);
        }
    }
}
