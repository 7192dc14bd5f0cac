/*
 * Exercises NetCom against the server that setUp starts before each test. It covers two calls: the
 * getVersion callback path and the registerOnServer call, which returns a boolean. version() turns
 * the callback into a plain return value. It stores the response in a one-slot array and polls
 * until the slot is set, so every assertion sees a finished request.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.NetComResponse.NetComEnum;
import ws.ShopService;

@RunWith(RobolectricTestRunner.class)
public class NetComTest {

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    private static NetComResponse version() {
        // A one-element array lets the lambda write the response, since a lambda can only capture
        // effectively final locals.
        NetComResponse[] answer = new NetComResponse[1];
        new NetCom(Harness.context(), response -> answer[0] = response).getVersion();
        Harness.waitFor("the answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void noConnectionOrBadStatusIsANetworkFailure() throws Exception {
        NetComResponse ok = version();
        assertEquals(NetComEnum.SUCCESS, ok.mResponse);
        assertEquals(ShopService.VERSION, ok.mResponseObject);

        // Pointing the base URL at an unserved path on the same port gives a reachable server that
        // answers with a bad status. The case after it covers no connection at all.
        System.setProperty("webservice.base.url", "http://127.0.0.1:" + Harness.port + "/nothing/");
        NetComResponse notFound = version();
        assertEquals(NetComEnum.FAILURE_NETWORK, notFound.mResponse);
        assertEquals(NetCom.RequestType.GET_VERSION, notFound.mRequestType);

        Harness.noNetwork();
        NetComResponse closed = version();
        assertEquals(NetComEnum.FAILURE_NETWORK, closed.mResponse);
        assertEquals(NetCom.RequestType.GET_VERSION, closed.mRequestType);
    }

    @Test
    public void registerOnServer() throws Exception {
        NetCom netCom = new NetCom(Harness.context(), response -> { });
        assertTrue(netCom.registerOnServer(Harness.context(), "reg-1", "user-1"));
        assertEquals(1, ShopService.registrations().size());
        // copyOfRange(…, 1, 3) skips the first stored field and compares only the registration id
        // and the user id.
        assertArrayEquals(new String[] {"reg-1", "user-1"}, Arrays.copyOfRange(ShopService.registrations().get(0), 1, 3));

        Harness.noNetwork();
        assertFalse(netCom.registerOnServer(Harness.context(), "reg-2", "user-1"));
    }
}
