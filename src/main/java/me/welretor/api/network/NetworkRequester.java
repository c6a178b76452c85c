/*
 * Volley request that sends a prepared ApiRequest and turns the reply into an ApiResponse using
 * that request's own JSON parser. The body, content type and callback come from the ApiRequest,
 * while the retry policy and a single version header are set here. Replies that parse successfully
 * are also scanned for a backoff header, which registers the endpoint with the application's
 * do-not-call manager. Error bodies are parsed with the same parser into a ResponseException when
 * possible. The ApiRequest's callback receives results through deliverResponse and, as Volley's
 * error listener, receives errors.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class NetworkRequester extends Request<ApiResponse> {

    public static final int TIME_OUT = 50000;
    private ApiRequest mApiRequest;

    public NetworkRequester(ApiRequest apiRequest) {
        super(apiRequest.method, apiRequest.url, apiRequest.networkRequestCallBack);
        // Each attempt has a 50000 ms timeout, with one retry and a backoff multiplier of 1.0, so
        // the retry gets the same timeout. Caching is off, so every call goes to the network.
        setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 1, 1.0f));
        setShouldCache(false);
        mApiRequest = apiRequest;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return mApiRequest.body;
    }

    public static final String X_DDAPI_VERSION = "x-ddapi-version";

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Only the version header is sent, and a fresh map is built on each call.
        Map<String, String> params = new HashMap<>();
        params.put(X_DDAPI_VERSION, Utils.getAppVersion(WelreTorApplication.getInstance()));
        return params;
    }

    @Override
    @ApiRequestBuilder.ContentType
    public String getBodyContentType() {
        return mApiRequest.contentType;
    }

    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            InputStream input = new ByteArrayInputStream(response.data);
            // If the parser throws, the catch turns the failure into a ParseError and parseHeaders
            // never runs, so backoff headers are read only from replies that parsed.
            Response<ApiResponse> result = Response.success(mApiRequest.baseJsonParser.parse(input), HttpHeaderParser.parseCacheHeaders(response));
            parseHeaders(response);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    public static final String X_DDAPI_BACKOFF = "X-DDAPI-Backoff";

    private void parseHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        if(headers == null) return;

        try {
            String backoffTimeHeader = headers.get(X_DDAPI_BACKOFF);
            // The header must hold a whole number; anything else makes parseLong throw, which the
            // catch below only logs.
            if(StringUtils.isNotEmpty(backoffTimeHeader)){
                long backoffTime = Long.parseLong(backoffTimeHeader);
                int indexOfQuestionMark = mApiRequest.url.indexOf("?");
                if(indexOfQuestionMark != -1){
                    int indexOfFourthSlash = StringUtils.ordinalIndexOf(mApiRequest.url, "/", 4);
                    if(indexOfFourthSlash != -1){
                        String endPoint = mApiRequest.url.substring(indexOfFourthSlash + 1, indexOfQuestionMark);
                        WelreTorApplication.getInstance().getApiDoNotCallManager().addDoNotCall(endPoint, backoffTime);
                    }
                }
            }
        }catch (Exception e){
            DDLog.e(e.getMessage());
        }

    }



    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        final NetworkResponse networkResponse = volleyError.networkResponse;
        if(networkResponse != null && networkResponse.data != null) {

            InputStream errorInput = new ByteArrayInputStream(networkResponse.data);

            try{
                // If the body is not valid error JSON, the catch falls through and Volley's
                // original error is returned unchanged.
                ApiResponse errorResponse = mApiRequest.baseJsonParser.parse(errorInput);
                return new ResponseException(errorResponse.getMessage(), errorResponse.getErrorCode());
            } catch (Exception e){
                // server sent an invalid error json - we shouldn't crash
            }
        }

        return volleyError;
    }


    @Override
    protected void deliverResponse(ApiResponse response) {

        // When the request carries no callback, the parsed response is dropped.
        if(mApiRequest.networkRequestCallBack != null){

            mApiRequest.networkRequestCallBack.onResponse(response);
        }
    }

    public ApiRequest getApiRequest() {
        return mApiRequest;
    }
}
