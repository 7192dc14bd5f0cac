/*
 * Stand-in for the Widespace ad SDK's AdSpace (not the real SDK).
 * There is no ad network here: runAd reports onAdLoading and then onNoAdRecieved, posted to the
 * main looper. The view draws nothing and takes no space.
 */
package com.widespace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;

public class AdSpace extends View {

    private String mSid;
    private AdEventListener mAdEventListener;
    private AdErrorEventListener mAdErrorEventListener;
    private boolean mDestroyed;

    public AdSpace(Context context) {
        super(context);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
    }

    public void setSID(String sid) {
        mSid = sid;
    }

    public void setAdEventListener(AdEventListener listener) {
        mAdEventListener = listener;
    }

    // Kept for the API; the stand-in never reports an error.
    public void setAdErrorEventListener(AdErrorEventListener listener) {
        mAdErrorEventListener = listener;
    }

    public void runAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mAdEventListener == null) {
                    return;
                }
                mAdEventListener.onAdLoading(AdSpace.this);
                mAdEventListener.onNoAdRecieved(AdSpace.this);
            }
        });
    }

    // No ad is ever shown, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
        mAdEventListener = null;
        mAdErrorEventListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
