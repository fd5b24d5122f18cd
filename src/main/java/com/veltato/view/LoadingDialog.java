/*
 * A dialog built in code with no title bar: a centered progress spinner above the given message,
 * with 20 dp padding.
 */
package com.veltato.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialog with a spinning progress bar and a message, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, boolean cancelable, String message) {
        super(context);
        // requestWindowFeature has to run before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
        // When cancelable is false, the back key cannot close the dialog, so the caller must
        // dismiss it when the request ends.
        setCancelable(cancelable);
    }
}
