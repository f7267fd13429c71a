/*
 * Stand-in for the Facebook SDK fork's web dialog (a sign-in service, not rebuilt here). No web
 * page is shown: the dialog names its action and offers Post, which completes with a post id, and
 * Cancel (or the back key), which completes with an error. Dismissing it completes nothing.
 */
package obmedor.com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import obmedor.com.facebook.FacebookException;
import obmedor.com.facebook.Session;

/**
 * Builder gathers the context, action, parameters and listener, and build() creates the dialog and
 * attaches that listener; both buttons report back through complete, which does nothing when no
 * listener is set.
 */
public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private static int s_iPosts = 0;

    private OnCompleteListener m_oListener;

    WebDialog(Context context, String action, Bundle params) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(action + " " + params);
        layout.addView(text);
        Button post = new Button(context);
        post.setText("Post");
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle values = new Bundle();
                // The id comes from a counter shared by every dialog, giving post_1, post_2 and so
                // on, not from a server.
                values.putString("post_id", "post_" + (++s_iPosts));
                dismiss();
                complete(values, null);
            }
        });
        layout.addView(post);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                complete(null, new FacebookException("User canceled the dialog"));
            }
        });
    }

    private void complete(Bundle values, FacebookException error) {
        if (m_oListener != null)
            m_oListener.onComplete(values, error);
    }

    public static class Builder {
        private final Context m_oContext;
        private final String m_strAction;
        private final Bundle m_oParams;
        private OnCompleteListener m_oListener;

        /**
         * This stub ignores the session, whereas the SDK's builder uses it to authorize the
         * request.
         */
        public Builder(Context context, Session session, String action, Bundle params) {
            m_oContext = context;
            m_strAction = action;
            m_oParams = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            m_oListener = listener;
            return this;
        }

        public WebDialog build() {
            WebDialog dialog = new WebDialog(m_oContext, m_strAction, m_oParams);
            dialog.m_oListener = m_oListener;
            return dialog;
        }
    }
}
