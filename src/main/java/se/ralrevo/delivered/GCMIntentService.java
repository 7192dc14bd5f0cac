package se.ralrevo.delivered;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import se.ralrevo.delivered.objects.NetCom;
import se.ralrevo.delivered.objects.NetComResponse;
import se.ralrevo.delivered.objects.Utility;

public class GCMIntentService extends GCMBaseIntentService implements
		NetCom.NetComListener {

	public GCMIntentService() {
		// GCM sender id of the application.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		// Register on the push server and remember whether it succeeded.
		String authKey = PreferenceManager.getDefaultSharedPreferences(
				context).getString("AuthKey", "");

		// The push server is contacted only when an auth key is stored. With an empty key nothing
		// is sent and the registered flag is left as it was.
		if (!"".equals(authKey)) {
			NetCom netCom = new NetCom(context, this);
			boolean registered = netCom.registerOnServer(context,
					registrationId, authKey);
			// Stores the outcome of registerOnServer, including false.
			Utility.setRegisteredOnPushServer(context, registered);
		}
	}

	@Override
	public void onUnregistered(Context context, String registrationId) {
		Log.v("Debug", "GCM onUnregistered: " + registrationId);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		String message = "";
		// Message have to be sent as "message" from push server.
		try {
			// getStringExtra returns null when the extra is absent. The notification then shows the
			// application name.
			message = intent.getStringExtra("message");
		} catch (Exception e) {
			// No message or wrong format.
		}
		displayMessage(context, message);
		generateNotification(context, message);

	}

	@Override
	public void onError(Context context, String errorId) {
		Log.v("Debug", "GCM onError: " + errorId);
	}

	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		Log.v("Debug", "GCM onRecoverableError: " + errorId);
		// Delegating lets the base class decide whether to retry.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a broadcast intent with the message which can be used by the
	 * application.
	 */
	static void displayMessage(Context context, String message) {
		try {
			// Receivers must filter on this exact action string.
			Intent intent = new Intent("se.ralrevo.delivered.android.DISPLAY_MESSAGE");
			intent.putExtra("message", message);
			context.sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Generates a notification to be viewable in the "notifications-bar".
	 */
	private static void generateNotification(Context context, String message) {
		try {
			// Intent to start the application at TabBarActivity.
			Intent notificationIntent = new Intent(context,
					TabBarActivity.class);
			// If TabBarActivity is already on top, it is reused rather than started again.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so the
			// tap always carries the newest intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Build the notification
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Resources res = context.getResources();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			String ticker;

			// Display the message if there is any, if not display the
			// application name
			if (message == null || message.equals("")) {
				ticker = context.getString(R.string.app_name);
			} else {
				ticker = message;
			}

			builder.setContentIntent(contentIntent)
					.setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
					.setTicker(ticker).setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(message);
			Notification notification = builder.build();

			// Build notification with notification flag
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Defaults are set after build(), so they apply on top of whatever the builder
			// produced.
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

			// We use the id = 0 as we only need one viewable notification for
			// the application.
			nm.notify(0, notification);
		} catch (Exception e) {
		}
	}

	@Override
	public void response(NetComResponse resp) {
		// Required by NetComListener; responses are not used here.
	}

}
