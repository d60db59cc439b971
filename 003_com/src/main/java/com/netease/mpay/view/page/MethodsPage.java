/*
 * Fills two containers with the model's login methods: the first group in full form and every
 * later group compact, leaving out platforms the model does not show. Tapping a method goes
 * through select, which pushes a page for account, phone and second-phone login and hands bridge
 * and every other platform to the callback. Register and exit are hidden in another device's or
 * app's login scene, while QR code login stays.
 */
package com.netease.mpay.view.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.data.platform.Platforms;
import com.netease.mpay.intent.QrCodeLoginIntent;
import com.netease.mpay.server.response.LoginMethodItem;
import com.netease.mpay.view.login.panel.LoginPanel;

/**
 * The game's login methods: the first group in full, the others small; and the other entries
 * (register, QR code login, exit) but in another device's or app's login.
 */
public class MethodsPage extends Page {

    public MethodsPage(LoginPanel panel) {
        super(panel);
    }

    @Override
    public int layout() {
        return R.layout.netease_mpay__page_methods;
    }

    @Override
    public int title() {
        // A ticketMode of 1 titles the page as an authorization instead of a login.
        return panel.getModel().ticketMode == 1 ? R.string.netease_mpay__authorize : R.string.netease_mpay__login;
    }

    @Override
    public void bind(View view) {
        super.bind(view);
        ViewGroup full = view.findViewById(R.id.netease_mpay__methods);
        ViewGroup compact = view.findViewById(R.id.netease_mpay__more_methods);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        LoginMethodItem.Groups groups = panel.getModel().groups;
        for (int g = 0; g < groups.groups.size(); g++) {
            for (final LoginMethodItem item : groups.groups.get(g).items) {
                // shows drops ACCOUNT unless accountUsable and MOBILE2 unless mobile2Available;
                // every other platform is kept.
                if (!panel.getModel().shows(item.platform)) {
                    continue;
                }
                // With groups [A, B, C], A's items go to the full list and B's and C's to the
                // compact one.
                ViewGroup parent = g == 0 ? full : compact;
                View itemView = inflater.inflate(R.layout.netease_mpay__item_method, parent, false);
                TextView label = itemView.findViewById(R.id.netease_mpay__label);
                if (g == 0) {
                    panel.callback.bindFullItem(itemView, label, item);
                } else {
                    panel.callback.bindCompactItem(itemView, label, item);
                }
                panel.callback.bindMethodIcon(itemView.findViewById(R.id.netease_mpay__icon), item);
                itemView.setOnClickListener(v -> select(item.platform));
                parent.addView(itemView);
            }
        }
        boolean other = panel.getModel().otherLoginScene;
        view.findViewById(R.id.netease_mpay__register).setVisibility(other ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.netease_mpay__exit).setVisibility(other ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.netease_mpay__register).setOnClickListener(v -> panel.callback.onRegister());
        view.findViewById(R.id.netease_mpay__qrcode).setOnClickListener(v ->
                panel.callback.onQrCodeLogin(QrCodeLoginIntent.Source.LOGIN_PANEL));
        view.findViewById(R.id.netease_mpay__exit).setOnClickListener(v -> panel.callback.onExit());
    }

    private void select(int platform) {
        switch (platform) {
            case Platforms.ACCOUNT:
                panel.push(new AccountLoginPage(panel));
                break;
            case Platforms.MOBILE:
                // One-key login needs both the model flag and the callback's support check;
                // failing either falls back to the plain phone page.
                if (panel.getModel().oneKeyAvailable && panel.callback.isOneKeyLoginSupported()) {
                    panel.showOneKeyLogin();
                } else {
                    panel.showMobileLogin();
                }
                break;
            case Platforms.MOBILE2:
                // The same MobilePage class with true, whereas showMobileLogin builds it with
                // false.
                panel.push(new MobilePage(panel, true));
                break;
            case Platforms.BRIDGE:
                panel.callback.onBridgeLogin();
                break;
            // Platforms not handled above go to the callback by number.
            default:
                panel.callback.onPlatformSelected(platform);
        }
    }
}
