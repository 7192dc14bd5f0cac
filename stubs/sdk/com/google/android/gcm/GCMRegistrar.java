/*
 * Stand-in for the GCM client library's GCMRegistrar (not the real library).
 * register makes up a registration id ("gcm-" + a random UUID), keeps it in its own
 * SharedPreferences file ("gcm_standin") and starts the app's GCMIntentService with a
 * REGISTRATION intent carrying it; unregister forgets the id and sends "unregistered"; onDestroy
 * keeps it.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final String PREFERENCES = "gcm_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    // There is no device or manifest to check for the stand-in.
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String registrationId = "gcm-" + UUID.randomUUID();
        preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        context.startService(serviceIntent(context).putExtra("registration_id", registrationId));
    }

    public static void unregister(Context context) {
        String registrationId = getRegistrationId(context);
        preferences(context).edit().remove(KEY_REGISTRATION_ID).commit();
        context.startService(serviceIntent(context).putExtra("unregistered", registrationId));
    }

    // The stand-in holds no receiver or other resource to release; the registration stays.
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    // The app's service is <package>.GCMIntentService.
    private static Intent serviceIntent(Context context) {
        String packageName = context.getPackageName();
        return new Intent(ACTION_REGISTRATION).setClassName(packageName,
                packageName + ".GCMIntentService");
    }
}
