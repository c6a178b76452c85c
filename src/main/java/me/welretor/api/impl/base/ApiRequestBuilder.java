package me.welretor.api.impl.base;

import com.android.volley.Request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.image.Utils;

/**
 * Builds ApiRequests: the method, the URL, a JSON body and the type of the answer's value.
 */
public class ApiRequestBuilder {

    /**
     * Marks a method that returns a body content type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {
    }

    public static final String JSON = "application/json; charset=utf-8";

    public static ApiRequest build(int method, String url, Object body, Type valueType, NetworkRequestCallBack callBack) {
        ApiRequest request = new ApiRequest();
        request.method = method;
        request.url = url;
        request.networkRequestCallBack = callBack;
        // Set even when there is no body. Callers sending other content replace it after build().
        request.contentType = JSON;
        // A body given with GET is dropped. Any other non-null body is serialized with the same v2
        // Gson setup that parses answers.
        if (body != null && method != Request.Method.GET) {
            request.body = Utils.createV2GsonParser().toJson(body).getBytes(StandardCharsets.UTF_8);
        }
        request.baseJsonParser = new ApiRequest.JsonParser(valueType);
        return request;
    }
}
