package me.welretor.api.services;

import com.android.volley.VolleyError;

/**
 * An error answer of the server: its message and its numeric error code (0 when no server answer
 * was read, e.g. without network).
 */
public class ResponseException extends VolleyError {

    private final int mErrorCode;

    /**
     * Extending VolleyError lets this travel through Volley's error listener and be told apart in
     * NetworkRequestCallBack.
     */
    public ResponseException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
