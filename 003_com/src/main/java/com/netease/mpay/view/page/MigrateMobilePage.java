/*
 * Shows the server's tip and lets the user request a code and submit it, both handled by the
 * MigrateMobileListener.
 */
package com.netease.mpay.view.page;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.login.panel.LoginPanel;
import com.netease.mpay.view.login.panel.MigrateMobileListener;

/**
 * The migration's check of the account's mobile: a code is texted to it and submitted.
 */
public class MigrateMobilePage extends Page {
    /** The code request's outcome. */
    public interface CodeCallback {
        void onFailed();

        void onSent();
    }

    private final String tip;
    private final MigrateMobileListener listener;

    public MigrateMobilePage(LoginPanel panel, String tip, MigrateMobileListener listener) {
        super(panel);
        this.tip = tip;
        this.listener = listener;
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_migrate_mobile;
    }

    @Override
    public int title() {
        return R.string.netease_mpay__verify_mobile;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        ((TextView) view.findViewById(R.id.netease_mpay__tip)).setText(tip);
        final TextView send = view.findViewById(R.id.netease_mpay__send_code);
        // The send control is disabled while a request is out. A failure enables it again, while
        // success changes its text and keeps it disabled, so one code can be requested each time
        // this page is bound.
        send.setOnClickListener(v -> {
            send.setEnabled(false);
            listener.onRequestCode(new CodeCallback() {
                @Override
                public void onFailed() {
                    send.setEnabled(true);
                }

                @Override
                public void onSent() {
                    send.setText(R.string.netease_mpay__code_sent);
                }
            });
        });
        view.findViewById(R.id.netease_mpay__submit).setOnClickListener(v -> {
            // The panel's loading overlay, and so isBusy, stays on after submit until something
            // calls hideLoading.
            panel.showLoading();
            listener.onSubmit(text(R.id.netease_mpay__code));
        });
    }
}
