/*
 * Builds one button per migration option from the shared MigrateCenter info, capped at count, and
 * passes the tapped option's week to the listener.
 */
package com.netease.mpay.view.page;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.login.MigrateCenter;
import com.netease.mpay.server.migrate.MigrateInfo;
import com.netease.mpay.view.login.panel.LoginPanel;
import com.netease.mpay.view.login.panel.MigrateTokenListener;

/**
 * The migration that the account server offered: its tip and an entry for each option (at most
 * count of them).
 */
public class MigrateOptionsPage extends Page {
    private final MigrateTokenListener listener;
    private final int count;

    public MigrateOptionsPage(LoginPanel panel, MigrateTokenListener listener, int count) {
        super(panel);
        this.listener = listener;
        this.count = count;
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_migrate;
    }

    @Override
    public int title() {
        return R.string.netease_mpay__migrate;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        // Read at each bind, so the page shows whatever migration info MigrateCenter holds when it
        // is drawn or redrawn.
        MigrateInfo info = MigrateCenter.getInstance().getMigrateInfo();
        ((TextView) view.findViewById(R.id.netease_mpay__tip)).setText(info.tip);
        LinearLayout options = view.findViewById(R.id.netease_mpay__options);
        // Stops at the smaller of the list size and count: three options with count 2 give two
        // buttons, and one option with count 2 gives one.
        for (int i = 0; i < info.options.size() && i < count; i++) {
            final MigrateInfo.Option option = info.options.get(i);
            Button button = new Button(view.getContext());
            button.setText(option.label);
            button.setOnClickListener(v -> listener.onToken(option.week));
            options.addView(button);
        }
    }
}
