package com.netease.mpay.view.page;

import android.view.View;

import com.netease.mpay.view.login.panel.LoginPanel;

/**
 * A page of the login panel: its layout, its title, and its views bound once inflated.
 */
public abstract class Page {
    protected final LoginPanel panel;
    protected View view;

    protected Page(LoginPanel panel) {
        this.panel = panel;
    }

    public abstract int layout();

    public abstract int title();

    /** Binds the page's views; view is the inflated layout. */
    public void bind(View view) {
        this.view = view;
    }

    protected String text(int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString().trim();
    }
}
