package me.welretor.job;

import android.content.Context;

import com.path.android.jobqueue.JobManager;

import me.welretor.WelreTorApplication;

/**
 * The app's one queue of background jobs that talk to the server.
 */
public class ApiJobManager extends JobManager {

    public ApiJobManager(Context context) {
        super(context);
    }

    /**
     * The application's instance, a singleton of its object graph.
     */
    public static ApiJobManager getInstance(Context context) {
        // Any Context works, because only its application context is used. That context must be a
        // WelreTorApplication, or the cast throws.
        return ((WelreTorApplication) context.getApplicationContext()).getObjectGraph().get(ApiJobManager.class);
    }
}
