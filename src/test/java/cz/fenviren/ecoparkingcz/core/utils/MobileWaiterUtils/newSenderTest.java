package cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils;

import static cz.fenviren.ecoparkingcz.DeviceTests.idleUntil;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.FireWaiter.ComunicationMessageEntity;
import cz.fenviren.ecoparkingcz.core.utils.MobileWaiterUtils.Entity.GeneralEnvelope;
import cz.fenviren.ecoparkingcz.stubs.StubServers;
import cz.fenviren.ecoparkingcz.stubs.WaiterHandheld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The till's outgoing messages to the handhelds: newSender sends the queued messages one by one
 * to the handheld's stand-in and drops each once the handheld answered it.
 */
@RunWith(RobolectricTestRunner.class)
public class newSenderTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
        WaiterHandheld.RECEIVED.clear();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    private static void queue(String idMessage, int type, String data) {
        GeneralEnvelope envelope = new GeneralEnvelope();
        envelope.setIdMessage(idMessage);
        envelope.setMessageType(type);
        envelope.setIdWaiter(472);
        envelope.setData(data);
        ComunicationMessageEntity message = new ComunicationMessageEntity();
        message.setData(new Gson().toJson(envelope));
        AppStorage.FireWaiterHandler.createOrUpdate(message);
    }

    @Test
    public void queuedMessagesReachTheHandheldInOrderAndLeaveTheQueue() throws Exception {
        queue("m-1", MessageType.LOG_TABLE_CASA, "{\"mBillID\":3,\"mLocked\":true}");
        queue("m-2", MessageType.PAY_CASA, "[{\"mBillID\":3}]");

        newSender.sendMessage();
        idleUntil("the queue was sent", () -> AppStorage.FireWaiterHandler.getAll().isEmpty());
        assertEquals(2, WaiterHandheld.RECEIVED.size());
        assertEquals("m-1", WaiterHandheld.RECEIVED.get(0).get("idMessage").getAsString());
        assertEquals(MessageType.LOG_TABLE_CASA, WaiterHandheld.RECEIVED.get(0).get("messageType").getAsInt());
        assertEquals("[{\"mBillID\":3}]", WaiterHandheld.RECEIVED.get(1).get("data").getAsString());
    }
}
