/*
 * Shows a dialog with an optional title, a message, a tappable link text and one or two buttons.
 * Chained setters only store their values. onCreate inflates the layout, looks up the views,
 * copies the stored values into them and then wires the clicks. show calls updateViews again, so
 * values changed through the setters after the first creation appear on later shows. Each click
 * only forwards to the listener if one is set, and the click handlers do not dismiss the dialog
 * themselves.
 */
package com.veltato.paipaidudit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AgreementDialog extends Dialog {
    private Button negativeButton;
    private Button positiveButton;
    private TextView linkView;
    private String title, message, positiveText, negativeText;
    private TextView titleView;
    private TextView messageView;
    private View dividerView;
    /**
     * Caller-chosen tag read back through getType; -1 means none was set.
     */
    private int type = -1;
    /**
     * When true, updateViews hides the negative button and the divider, leaving only the positive
     * button.
     */
    private boolean negativeHidden = false;
    /**
     * Public and may stay null, so every click handler checks it before calling.
     */
    public AgreementDialogListener listener;

    public interface AgreementDialogListener {
        void onPositiveClick();

        void onLinkClick();

        void onNegativeClick();

    }

    public AgreementDialog setType(int type) {
        this.type = type;
        return this;
    }

    public int getType() {
        return type;
    }

    public AgreementDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * AgreementDialog(ctx).setTitleText(t).setListener(l).show().
     */
    public AgreementDialog setListener(AgreementDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public AgreementDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public AgreementDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public AgreementDialog setNegativeHidden(boolean hidden) {
        this.negativeHidden = hidden;
        return this;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public AgreementDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public String getPositiveText() {
        return positiveText;
    }

    public AgreementDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNegativeHidden() {
        return negativeHidden;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println(123);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews needs this layout set first, and updateViews and bindListeners need the views
        // bindViews found, so the calls below must stay in this order.
        setContentView(R.layout.common_dialog_layout);
        // A touch outside does not close the dialog; the back key still reaches onBackPressed.
        setCanceledOnTouchOutside(false);
        bindViews();
        updateViews();
        bindListeners();
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositiveClick();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNegativeClick();
            }
        });
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLinkClick();
                }
            }
        });
    }

    private void bindViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        linkView = (TextView) findViewById(R.id.pushWeb);
        messageView = (TextView) findViewById(R.id.message);
        dividerView = findViewById(R.id.column_line);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. An empty title hides the title view, and an
     * empty message leaves the text the layout already holds. Empty button texts fall back to
     * fixed default labels.
     */
    private void updateViews() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            positiveButton.setText("确定");
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("取消");
        }
        // The divider's visibility follows the negative button's in both branches.
        if (negativeHidden) {
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on its first call, so on that call this repeats work already
        // done. On later calls it is what copies setter changes into the views.
        super.show();
        updateViews();
    }
}
