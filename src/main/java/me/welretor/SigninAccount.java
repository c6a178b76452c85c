package me.welretor;

import android.net.Uri;

/**
 * A device account offered on the sign-in screen.
 */
public class SigninAccount {

    private final String mFirstName;
    private final String mLastName;
    private final String mEmail;
    private final Uri mProfilePictureUri;

    public SigninAccount(String firstName, String lastName, String email, Uri profilePictureUri) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mProfilePictureUri = profilePictureUri;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getEmail() {
        return mEmail;
    }

    public Uri getProfilePictureUri() {
        return mProfilePictureUri;
    }
}
