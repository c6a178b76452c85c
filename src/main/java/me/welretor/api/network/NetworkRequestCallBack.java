/*
 * Turns Volley's outcomes into three hooks: onResponse forwards the answer to handleResponse, and
 * onErrorResponse sorts each failure into handleServerError or handleNoNetwork, always as a
 * ResponseException. Both error hooks do nothing unless overridden.
 */
package me.welretor.api.network;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * Receives a request's outcome on the main thread: the answer, a server error, or no network.
 */
public abstract class NetworkRequestCallBack<T> implements Response.ErrorListener {

    public void onResponse(ApiResponse<T> response) {
        handleResponse(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A ResponseException passes through as it is; connection failures and timeouts become
        // no-network with code 0; any other error becomes a server error carrying the HTTP status,
        // or 0 when there was no response.
        if (error instanceof ResponseException) {
            handleServerError((ResponseException) error);
        } else if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            handleNoNetwork(new ResponseException(error.getMessage(), 0));
        } else {
            int status = error.networkResponse != null ? error.networkResponse.statusCode : 0;
            handleServerError(new ResponseException(error.toString(), status));
        }
    }

    protected abstract void handleResponse(ApiResponse<T> result);

    protected void handleServerError(ResponseException error) {
    }

    protected void handleNoNetwork(ResponseException error) {
    }
}
