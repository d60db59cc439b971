/*
 * Builds the login screen and keeps a stack of pages in it, drawing only the top page into the
 * page container. show inflates the frame, wires the title-bar and rule-agreement controls
 * straight to the callback and then calls refresh. Every other method that touches the view
 * therefore needs show to have run first. Pages push further pages or call the callback through
 * the panel. Back and close pop the stack until only the bottom page is left: the saved-accounts
 * page when the model has accounts, and the methods page otherwise.
 */
package com.netease.mpay.view.login.panel;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.view.page.AccountsPage;
import com.netease.mpay.view.page.MethodsPage;
import com.netease.mpay.view.page.MigrateMobilePage;
import com.netease.mpay.view.page.MigrateOptionsPage;
import com.netease.mpay.view.page.MobilePage;
import com.netease.mpay.view.page.OneKeyPage;
import com.netease.mpay.view.page.Page;

import java.util.ArrayList;

/**
 * The login panel, the content of the login page: a title bar, a stack of pages (the saved accounts
 * or the methods first) and the rule agreement. The user's actions go to the callback.
 */
public class LoginPanel {
    /** How the panel is laid out: wider on a tablet. */
    public static class Options {
        final boolean tablet;

        public Options(boolean tablet) {
            this.tablet = tablet;
        }
    }

    private final Activity activity;
    /**
     * Replaceable through setModel. Pages read it through getModel when they bind, so a new model
     * appears only at the next render.
     */
    private LoginPanelModel model;
    /**
     * Public so pages can send the user's actions straight to it.
     */
    public final LoginPanelCallback callback;
    private final Options options;
    /**
     * The page stack; the last entry is the one shown. Only refresh and showLoginMethods clear it,
     * and each adds a page again before rendering.
     */
    private final ArrayList<Page> pages = new ArrayList<>();
    private View root;

    public LoginPanel(Activity activity, LoginPanelModel model, LoginPanelCallback callback, Options options) {
        this.activity = activity;
        this.model = model;
        this.callback = callback;
        this.options = options;
    }

    public LoginPanelModel getModel() {
        return model;
    }

    public void show() {
        root = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_panel, null);
        // On a tablet the inner panel is fixed at 480 dp, converted to pixels for this screen: at
        // density 2.0 that is 960 px.
        if (options.tablet) {
            root.findViewById(R.id.netease_mpay__panel).getLayoutParams().width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 480, activity.getResources().getDisplayMetrics());
        }
        root.findViewById(R.id.netease_mpay__back).setOnClickListener(v -> callback.onBack());
        root.findViewById(R.id.netease_mpay__close).setOnClickListener(v -> callback.onClose());
        ((CheckBox) root.findViewById(R.id.netease_mpay__agree)).setOnCheckedChangeListener(
                (button, checked) -> callback.onRuleAgreementChanged(checked));
        root.findViewById(R.id.netease_mpay__service_rule).setOnClickListener(v -> callback.onShowServiceRule());
        root.findViewById(R.id.netease_mpay__privacy_rule).setOnClickListener(v -> callback.onShowPrivacyRule());
        activity.setContentView(root);
        // refresh draws the first page and needs root, which is why it comes after setContentView.
        refresh();
    }

    public void setModel(LoginPanelModel model) {
        this.model = model;
    }

    /** Shows the model again from its first page. */
    public void refresh() {
        pages.clear();
        pages.add(model.hasAccounts() ? new AccountsPage(this) : new MethodsPage(this));
        render();
        // A one-key token kept in the model puts the one-key page above the first page and fills
        // it, so a refreshed panel goes straight back to it.
        if (model.oneKeyToken != null) {
            showOneKeyToken(model.oneKeyToken, model.operator, model.operatorUrl);
        }
    }

    public void push(Page page) {
        pages.add(page);
        render();
    }

    private Page top() {
        // Throws on an empty stack, so render and the top checks depend on the stack always
        // holding a page.
        return pages.get(pages.size() - 1);
    }

    private void render() {
        Page page = top();
        ViewGroup container = root.findViewById(R.id.netease_mpay__page);
        // Only one page view exists at a time: the previous view is dropped and the new top is
        // inflated and bound afresh. A page uncovered by goBack gets a newly inflated view.
        container.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(page.layout(), container, false);
        container.addView(view);
        page.bind(view);
        ((TextView) root.findViewById(R.id.netease_mpay__title)).setText(page.title());
        // INVISIBLE rather than GONE keeps the back button's space in the layout on the first
        // page.
        root.findViewById(R.id.netease_mpay__back).setVisibility(isOnSubPage() ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isBusy() {
        // Busy means the loading overlay is showing; it is false before show.
        return root != null && root.findViewById(R.id.netease_mpay__loading).getVisibility() == View.VISIBLE;
    }

    /** Whether the panel is off the screen (not shown yet, or another panel took its place). */
    public boolean isClosed() {
        return root == null || root.getParent() == null;
    }

    public boolean isOnSubPage() {
        return pages.size() > 1;
    }

    /**
     * Does nothing on the first page, so the stack never drops below one page.
     */
    public void goBack() {
        if (isOnSubPage()) {
            pages.remove(pages.size() - 1);
            render();
        }
    }

    /** A close on a page above the first goes back instead; false when the panel should close. */
    public boolean handleClose() {
        if (isOnSubPage()) {
            goBack();
            return true;
        }
        return false;
    }

    public void showLoading() {
        root.findViewById(R.id.netease_mpay__loading).setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        root.findViewById(R.id.netease_mpay__loading).setVisibility(View.GONE);
    }

    public void showLoginMethods() {
        // Replaces the whole stack, saved-accounts page included, with the methods page alone, so
        // back is hidden afterwards.
        pages.clear();
        pages.add(new MethodsPage(this));
        render();
    }

    public void showMobileLogin() {
        push(new MobilePage(this, false));
    }

    public void showOneKeyLogin() {
        push(new OneKeyPage(this));
    }

    public void showOneKeyToken(String token, String operator, String operatorUrl) {
        // Pushes the one-key page only when it is not already on top, so a second token just
        // updates the page shown; the cast below relies on this.
        if (!(top() instanceof OneKeyPage)) {
            showOneKeyLogin();
        }
        ((OneKeyPage) top()).setToken(token, operator, operatorUrl);
    }

    public void resetRelatedLogin() {
        // Only a one-key page on top is reset; on any other page this does nothing.
        if (top() instanceof OneKeyPage) {
            ((OneKeyPage) top()).reset();
        }
    }

    public void showMigrateOptions(MigrateTokenListener listener) {
        // The count is the most options MigrateOptionsPage shows: two here, one in
        // showMigrateOption.
        push(new MigrateOptionsPage(this, listener, 2));
    }

    public void showMigrateOption(MigrateTokenListener listener) {
        push(new MigrateOptionsPage(this, listener, 1));
    }

    public void showMigrateMobile(String tip, MigrateMobileListener listener) {
        push(new MigrateMobilePage(this, tip, listener));
    }

    public boolean isOnMobilePage() {
        return top() instanceof MobilePage;
    }

    /** Opens the phone page, then goes on. */
    public void openMobilePage(Runnable then) {
        // Pushes a phone page only if one is not already on top, so repeated calls don't stack
        // duplicates. then runs at once, after the page is drawn.
        if (!isOnMobilePage()) {
            showMobileLogin();
        }
        then.run();
    }

    /**
     * Opens the phone page; unless agreed, it asks for the rules (showRule) and goes on once they are
     * agreed. onRuleClick, when given, is what the rules' link does.
     */
    public void openMobilePageWithRule(Runnable then, boolean agreed, boolean showRule, Runnable onRuleClick) {
        if (!isOnMobilePage()) {
            showMobileLogin();
        }
        // then runs at once when the rules are agreed or need not be shown. Otherwise it goes,
        // with onRuleClick, to askRule on the phone page now on top.
        if (agreed || !showRule) {
            then.run();
        } else {
            ((MobilePage) top()).askRule(then, onRuleClick);
        }
    }
}
