/*
 * Hands a batch of metrics to ServerApi.sendMetrics from the job queue. The constructor keeps the
 * list and onRun sends it; a server error is only logged. Each batch gets a single attempt, with
 * no re-run after a thrown error.
 */
package me.welretor.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

import java.util.List;

import me.welretor.analytics.Metric;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Sends one batch of metrics to the server.
 */
public class MetricJob extends Job {

    private static final String TAG = LogUtils.getTag(MetricJob.class);

    private final List<Metric> mMetrics;

    public MetricJob(List<Metric> metrics) {
        // Priority 1, and requireNetwork makes the queue hold the job until a network connection
        // is present.
        super(new Params(1).requireNetwork());
        mMetrics = metrics;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.sendMetrics(mMetrics, new NetworkRequestCallBack<Boolean>() {
            @Override
            protected void handleResponse(ApiResponse<Boolean> result) {
            }

            @Override
            protected void handleServerError(ResponseException error) {
                DDLog.e(TAG, "Metrics not sent: " + error.getMessage(), error);
            }
        });
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // False means a throwable from onRun ends the job; the queue does not run it again.
        return false;
    }
}
