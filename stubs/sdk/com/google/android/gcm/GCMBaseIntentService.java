/*
 * Stand-in for the GCM client library's GCMBaseIntentService (not the real library).
 * Turns the REGISTRATION intents sent by the stand-in GCMRegistrar (and RECEIVE intents) into
 * calls of onRegistered, onUnregistered, onError and onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    /**
     * The sender ids are ignored in this stub.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            String error = intent.getStringExtra("error");
            if (registrationId != null) {
                onRegistered(this, registrationId);
            } else if (unregistered != null) {
                onUnregistered(this, unregistered);
            } else if (error != null) {
                // Every error goes straight to onError here. The library first offers
                // SERVICE_NOT_AVAILABLE to onRecoverableError and retries.
                onError(this, error);
            }
        } else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(this, intent);
        }
    }
}
