package com.netease.mpay.view.page;

import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.view.login.panel.LoginPanel;

/**
 * Phone login: the number, checked before its login page opens; mobile2 for the second kind. The
 * page may ask for the service rules to be agreed before it goes on.
 */
public class MobilePage extends Page {
    private final boolean mobile2;
    private Runnable onAgree;
    private Runnable onRuleClick;

    public MobilePage(LoginPanel panel, boolean mobile2) {
        super(panel);
        this.mobile2 = mobile2;
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_mobile;
    }

    @Override
    public int title() {
        return R.string.netease_mpay__mobile_login;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        view.findViewById(R.id.netease_mpay__next).setOnClickListener(v -> {
            if (mobile2) {
                panel.callback.onMobile2Login(text(R.id.netease_mpay__mobile));
            } else {
                panel.callback.onMobileLogin(text(R.id.netease_mpay__mobile));
            }
        });
        view.findViewById(R.id.netease_mpay__agree_continue).setOnClickListener(v -> {
            view.findViewById(R.id.netease_mpay__rule_hint).setVisibility(View.GONE);
            if (onAgree != null) {
                onAgree.run();
            }
        });
        view.findViewById(R.id.netease_mpay__rule_link).setOnClickListener(v -> {
            if (onRuleClick != null) {
                onRuleClick.run();
            } else {
                panel.callback.onShowServiceRule();
            }
        });
        showRule(onAgree != null);
    }

    /** Asks for the rules: agreeing runs onAgree; the link runs onRuleClick, or shows the rules. */
    public void askRule(Runnable onAgree, Runnable onRuleClick) {
        this.onAgree = onAgree;
        this.onRuleClick = onRuleClick;
        if (view != null) {
            showRule(true);
        }
    }

    private void showRule(boolean shown) {
        view.findViewById(R.id.netease_mpay__rule_hint).setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
