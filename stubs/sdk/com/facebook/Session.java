/*
 * Stand-in for the Facebook Android SDK's Session (not the real SDK).
 * Sign-in opens at once, with no UI: the session gets a made-up access token and every
 * permission asked for. Callbacks are posted to the main looper, as the real login completes
 * asynchronously.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;
    private final List<String> mPermissions = new ArrayList<String>();
    private StatusCallback mCallback;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback mCallback;
        private List<String> mPermissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
        }
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Creates a new session for the activity, makes it the active one and opens it.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    /**
     * The state is OPENING until the posted login completes; it then gets a token, the asked
     * permissions and the state OPENED, and the request's callback is called.
     */
    public void openForRead(OpenRequest openRequest) {
        mCallback = openRequest.mCallback;
        final List<String> permissions = openRequest.mPermissions;
        mState = SessionState.OPENING;
        post(new Runnable() {
            @Override
            public void run() {
                // A session closed before the login completed stays closed.
                if (mState != SessionState.OPENING) {
                    return;
                }
                mAccessToken = "fb-" + UUID.randomUUID();
                addPermissions(permissions);
                mState = SessionState.OPENED;
                notifyCallback();
            }
        });
    }

    /**
     * Grants the permissions, then calls the session's current callback with
     * OPENED_TOKEN_UPDATED (posted).
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        final List<String> permissions = request.mPermissions;
        post(new Runnable() {
            @Override
            public void run() {
                if (!isOpened()) {
                    return;
                }
                addPermissions(permissions);
                mState = SessionState.OPENED_TOKEN_UPDATED;
                notifyCallback();
            }
        });
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public SessionState getState() {
        return mState;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        mPermissions.clear();
        mState = SessionState.CLOSED;
    }

    private void addPermissions(List<String> permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
    }

    private void notifyCallback() {
        if (mCallback != null) {
            mCallback.call(this, mState, null);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
