/*
 * Checks that tracked metrics are buffered by DDTrackerService and posted to the server in batches
 * of fifty, and that an end-of-session metric sends a partial batch at once. Tracking starts the
 * service with an intent; runStartedServices hands each of those intents to a single service
 * instance, so its buffer builds up across calls.
 */
package me.welretor.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import me.welretor.StateManager;
import me.welretor.StubServerTest;

public class DDTrackerServiceTest extends StubServerTest {

    private DDTrackerService service;

    @Before
    public void createService() {
        // Kept before the service is created, since the install id reaches the server as each
        // metric's anonymousId.
        StateManager.keepInstallId(app, "install-1");
        service = Robolectric.buildService(DDTrackerService.class).create().get();
    }

    /** Hands each metric the app started the service with to the service, as Android would. */
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onHandleIntent(intent);
        }
    }

    private void track(int count) {
        for (int i = 0; i < count; i++) {
            Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION).setIdentifier("button" + i).addMetadata("view", "test").track();
        }
        runStartedServices();
    }

    @Test
    public void metricsAreSentInBatchesOfFifty() throws Exception {
        track(49);
        // Gives an early send time to reach the server before checking that none arrived.
        Thread.sleep(300);
        assertEquals(0, server.getMetrics().size());

        track(1);
        waitFor(() -> server.getMetrics().size() == 50);
        JsonObject first = server.getMetrics().get(0).getAsJsonObject();
        assertEquals("install-1", first.get("anonymousId").getAsString());
        assertEquals("button0", first.get("identifier").getAsString());
    }

    @Test
    public void endOfSessionForcesTheSync() {
        track(3);
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_END_SESSION).setIdentifier("endsession").build().trackForceSync(app);
        runStartedServices();
        waitFor(() -> server.getMetrics().size() == 4);
    }
}
