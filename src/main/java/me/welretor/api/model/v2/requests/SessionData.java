package me.welretor.api.model.v2.requests;

import java.io.Serializable;
import java.util.UUID;

/**
 * The app session a metric belongs to: one id from the app's start until it leaves memory.
 */
public class SessionData implements Serializable {

    /**
     * This is made once when the class loads, so every SessionData in a process shares it. A new
     * process gets a new id.
     */
    private static final String SESSION_ID = UUID.randomUUID().toString();

    private String sessionId;
    private String device;
    private String osVersion;

    public static SessionData generateDefault() {
        SessionData data = new SessionData();
        data.sessionId = SESSION_ID;
        data.device = android.os.Build.MODEL;
        data.osVersion = android.os.Build.VERSION.RELEASE;
        return data;
    }
}
