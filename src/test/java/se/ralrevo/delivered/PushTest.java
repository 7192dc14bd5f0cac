/*
 * Covers both directions of push messaging through GCMIntentService. For registration, launching
 * TabBarActivity queues a service intent; deliver() runs it, and the app then reports the GCM id
 * with the auth key to ShopService. For incoming messages, the service must produce both a
 * notification and a DISPLAY_MESSAGE broadcast. deliver() builds the service with Robolectric and
 * starts one command, in place of the system doing so.
 */
package se.ralrevo.delivered;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.ralrevo.delivered.objects.Utility;
import ws.ShopService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        app = (Application) Harness.context();
    }

    /** Runs the intent through the app's GCMIntentService as the system would. */
    private static void deliver(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1. A fresh service instance is created
        // for each delivery.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registersTheLoggedInUserOnThePushServer() throws Exception {
        String key = Harness.login("Sweden");
        TabBarActivity tabs = Harness.launch(TabBarActivity.class);  // InStoreFragment's resume registers with GCM
        // The queued service intent carries the registration_id that is later compared with the
        // server record and with GCMRegistrar.
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());

        deliver(registration);
        Harness.waitFor("push registration", () -> Utility.getRegisteredOnPushServer(app));
        List<String[]> registrations = ShopService.registrations();
        assertEquals(1, registrations.size());
        // The server row holds the build's register key, the GCM id and the login key, in that
        // order.
        assertArrayEquals(new String[] {BuildConfig.PUSH_NOTIFICATIONS_REGISTER_KEY, registration.getStringExtra("registration_id"), key},
                registrations.get(0));

        // Closing the screen keeps the device registered, so pushes still arrive.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(tabs);
        assertEquals(registration.getStringExtra("registration_id"), GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void aMessageBecomesABroadcastAndANotification() {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Nya kängor!"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification exists, so a duplicate post would fail the test
        // rather than pass it.
        Harness.waitFor("notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Nya kängor!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // get(0): the display broadcast is expected to be the first one the app sends in this
        // test.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("se.ralrevo.delivered.android.DISPLAY_MESSAGE", broadcast.getAction());
        assertEquals("Nya kängor!", broadcast.getStringExtra("message"));
    }
}
