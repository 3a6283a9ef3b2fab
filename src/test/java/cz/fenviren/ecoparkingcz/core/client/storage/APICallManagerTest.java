package cz.fenviren.ecoparkingcz.core.client.storage;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.fenviren.ecoparkingcz.core.client.storage.entity.Pexeso.cdKeyEntity;
import cz.fenviren.ecoparkingcz.core.client.storage.request.Pexeso.CdkeyRequest;
import cz.fenviren.ecoparkingcz.core.client.storage.response.Response;
import cz.fenviren.ecoparkingcz.stubs.LicenceServer;
import cz.fenviren.ecoparkingcz.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A real request of the app goes through APICallManager to the licence server's stand-in on this
 * machine, and its listener gets the parsed answer on the main thread; an HTTP error and an
 * unreachable server reach the listener as failures.
 */
@RunWith(RobolectricTestRunner.class)
public class APICallManagerTest {

    private String base;

    /** Records what the request layer hands the listener. */
    static class Outcome implements APICallListener {
        ResponseStatus status;
        Response<?> response;
        Exception failure;
        boolean done;

        @Override
        public void onAPICallRespond(APICallTask task, ResponseStatus status, Response<?> response) {
            this.status = status;
            this.response = response;
            done = true;
        }

        @Override
        public void onAPICallFail(APICallTask task, ResponseStatus status, Exception e) {
            this.status = status;
            this.failure = e;
            done = true;
        }
    }

    @Before
    public void startServers() throws Exception {
        base = StubServers.start();
        LicenceServer.RECEIVED.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void requestReachesTheServerAndTheListenerGetsTheParsedAnswer() throws Exception {
        Outcome outcome = new Outcome();
        new APICallManager().executeTask(new CdkeyRequest("ABCD-1234"), outcome);
        idleUntil("the listener was called", () -> outcome.done);

        assertEquals(200, outcome.status.getStatusCode());
        assertFalse(outcome.response.isError());
        assertFalse(((cdKeyEntity) outcome.response.getResponseObject()).isResult());
        assertEquals(1, LicenceServer.RECEIVED.size());
        assertEquals("/addcdkey.php", LicenceServer.RECEIVED.get(0).get("path"));
        assertEquals("ABCD-1234", LicenceServer.RECEIVED.get(0).get("cdkey"));
    }

    @Test
    public void httpErrorsAndUnreachableServersReachTheListenerAsFailures() throws Exception {
        // nothing answers under /missing: the server says 404
        System.setProperty(StubServers.SERVER_BASE_PROPERTY, base + "/missing");
        Outcome notFound = new Outcome();
        new APICallManager().executeTask(new CdkeyRequest("ABCD-1234"), notFound);
        idleUntil("the listener was called", () -> notFound.done);
        assertEquals(404, notFound.status.getStatusCode());
        assertTrue(notFound.response.isError());
        assertEquals(Response.ErrorType.HTTP, notFound.response.getErrorType());

        // nothing listens on port 1
        System.setProperty(StubServers.SERVER_BASE_PROPERTY, "http://127.0.0.1:1");
        Outcome unreachable = new Outcome();
        new APICallManager().executeTask(new CdkeyRequest("ABCD-1234"), unreachable);
        idleUntil("the listener was called", () -> unreachable.done);
        assertEquals(ResponseStatus.STATUS_NO_RESPONSE, unreachable.status.getStatusCode());
        assertNull(unreachable.response);
        assertNotNull(unreachable.failure);
    }
}
