package me.welretor;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import me.welretor.api.ServerApi;
import me.welretor.api.model.Admin;
import me.welretor.api.model.GlobalUser;
import me.welretor.stub.StubServer;

/**
 * Runs each test against a fresh stand-in server that the app's ServerApi points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected StubServer server;
    protected WelreTorApplication app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0).start();
        app = (WelreTorApplication) RuntimeEnvironment.getApplication();
        ServerApi.setProvider(new ServerApi.Provider(app, server.getBaseUrl()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where answers arrive, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected void signInAs(String id, String email) {
        StateManager.setGlobalUser(app, new Gson().fromJson("{\"id\":\"" + id + "\",\"userName\":\"" + email + "\"}", GlobalUser.class));
        StateManager.keepUsername(app, email);
    }

    protected static Admin event(String json) {
        return new Gson().fromJson(json, Admin.class);
    }
}
