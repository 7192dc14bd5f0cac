/*
 * Stand-in for the Facebook Android SDK's WebDialog (not the real SDK).
 * The feed dialog is a plain Dialog that shows the post (name, caption, link, description) with
 * a "Share" and a "Cancel" button. Share completes with a made-up "post_id"; Cancel, or
 * cancelling the dialog, completes with a FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    private static int sPostCounter;

    private final OnCompleteListener mListener;
    private boolean mCompleted;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context mContext;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        /**
         * The session argument is ignored in this stub, whereas the SDK's builder uses the
         * session's access token to authorize the feed dialog.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            mContext = context;
            mParameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mParameters, mListener);
        }
    }

    private WebDialog(Context context, Bundle parameters, OnCompleteListener listener) {
        super(context);
        mListener = listener;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(24, 24, 24, 24);
        addLine(content, parameters, "name");
        addLine(content, parameters, "caption");
        addLine(content, parameters, "link");
        addLine(content, parameters, "description");

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button share = new Button(context);
        share.setId(View.generateViewId());
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Bundle values = new Bundle();
                values.putString("post_id", "post-" + (++sPostCounter));
                complete(values, null);
            }
        });
        buttons.addView(share);

        Button cancel = new Button(context);
        cancel.setId(View.generateViewId());
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                complete(new Bundle(), new FacebookOperationCanceledException());
            }
        });
        buttons.addView(cancel);

        content.addView(buttons);
        setContentView(content);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(new Bundle(), new FacebookOperationCanceledException());
            }
        });
    }

    private static void addLine(LinearLayout content, Bundle parameters, String key) {
        TextView line = new TextView(content.getContext());
        line.setText(parameters != null ? parameters.getString(key) : null);
        content.addView(line);
    }

    // The listener hears about a dialog once, however it was closed.
    private void complete(Bundle values, FacebookException error) {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        if (mListener != null) {
            mListener.onComplete(values, error);
        }
    }
}
