package me.welretor.api.impl.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.image.Utils;

/**
 * One call to the server, as NetworkRequester sends it.
 */
public class ApiRequest {

    public int method;
    public String url;
    public NetworkRequestCallBack networkRequestCallBack;
    /**
     * null means the request has no body; ApiRequestBuilder leaves it null for GET.
     */
    public byte[] body;
    public String contentType;
    public JsonParser baseJsonParser;

    /**
     * Reads the answer envelope, typing its value as the request expects.
     */
    public static class JsonParser {
        /**
         * One Gson is shared by every parser; Gson instances are thread-safe.
         */
        private static final Gson GSON = Utils.createV2GsonParser();
        private final Type mType;

        public JsonParser(Type valueType) {
            // Wraps the value type in the envelope: List<GlobalUser> becomes
            // ApiResponse<List<GlobalUser>>, so value arrives typed.
            mType = TypeToken.getParameterized(ApiResponse.class, valueType).getType();
        }

        public ApiResponse parse(InputStream input) {
            return GSON.fromJson(new InputStreamReader(input), mType);
        }
    }
}
